// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeQuery: the AMap search SDK is not served here; a point to describe, with a radius in metres (the coordinate type is not told apart).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	/**
	 * latLonType is ignored in this stub, unlike AMap, which converts GPS points to its own
	 * coordinates.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
