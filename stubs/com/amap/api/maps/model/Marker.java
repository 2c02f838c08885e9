// Stand-in for AMap's com.amap.api.maps.model.Marker: the AMap map SDK has no renderer here; a marker keeps what the app sets on it.
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;
	private boolean visible = true;
	private String title;
	private float rotateAngle;

	/**
	 * Only the options' position is kept; the icon and anchor are dropped.
	 */
	public Marker(MarkerOptions options) {
		this.position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRotateAngle(float angle) {
		rotateAngle = angle;
	}
}
