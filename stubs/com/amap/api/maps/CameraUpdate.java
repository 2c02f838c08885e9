// Stand-in for AMap's com.amap.api.maps.CameraUpdate: the AMap map SDK is not served here; one change of the map camera, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final int ZOOM_TO = 0, ZOOM_BY = 1, MOVE = 2, MOVE_ZOOM = 3, BOUNDS = 4;

	final int kind;
	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(int kind, LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.kind = kind;
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
