// Stand-in for AMap's com.amap.api.maps.AMapUtils: the AMap map SDK is not served here; the straight-line distance between two points.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.Places;

public final class AMapUtils {
	private AMapUtils() {
	}

	/** Great-circle distance in metres. */
	public static float calculateLineDistance(LatLng a, LatLng b) {
		return Places.distance(a.latitude, a.longitude, b.latitude, b.longitude);
	}
}
