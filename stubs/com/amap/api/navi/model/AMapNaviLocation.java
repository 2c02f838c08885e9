// Stand-in for AMap's com.amap.api.navi.model.AMapNaviLocation: the AMap navigation SDK is not served here; the position AMapNaviListener.onLocationChange gets.
package com.amap.api.navi.model;

public class AMapNaviLocation {
	private final NaviLatLng coord;
	private final float bearing;
	private final float speed;

	public AMapNaviLocation(NaviLatLng coord, float bearing, float speed) {
		this.coord = coord;
		this.bearing = bearing;
		this.speed = speed;
	}

	public NaviLatLng getCoord() {
		return coord;
	}

	/** Degrees clockwise from north. */
	public float getBearing() {
		return bearing;
	}

	/** Kilometres per hour. */
	public float getSpeed() {
		return speed;
	}
}
