// Stand-in for AMap's com.amap.api.maps.model.CameraPosition: the AMap map SDK is not served here; centre and zoom of the map stand-in, passed to camera listeners.
package com.amap.api.maps.model;

/**
 * Unlike AMap's CameraPosition, there is no tilt or bearing.
 */
public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
