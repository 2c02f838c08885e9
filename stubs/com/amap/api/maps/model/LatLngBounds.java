// Stand-in for AMap's com.amap.api.maps.model.LatLngBounds: the AMap map SDK is not served here; the box RouteOverLay.zoomToSpan fits the camera to.
package com.amap.api.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
