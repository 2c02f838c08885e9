// Stand-in for AMap's com.amap.api.navi.model.NaviLatLng: the AMap navigation SDK is not served here; a point of a route.
package com.amap.api.navi.model;

public class NaviLatLng {
	private final double latitude;
	private final double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
