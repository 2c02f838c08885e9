// Stand-in for AMap's com.amap.api.maps.Projection: the AMap map SDK is not served here; converts between points and view pixels with the Web Mercator projection of the current camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * Only the camera's target and zoom enter; AMap's projection also follows the map's rotation and
 * tilt.
 */
public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng point) {
		double size = worldSize(map.zoom);
		double x = worldX(point.longitude, size) - worldX(map.target.longitude, size) + map.view.getWidth() / 2.0;
		double y = worldY(point.latitude, size) - worldY(map.target.latitude, size) + map.view.getHeight() / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize(map.zoom);
		double x = point.x - map.view.getWidth() / 2.0 + worldX(map.target.longitude, size);
		double y = point.y - map.view.getHeight() / 2.0 + worldY(map.target.latitude, size);
		double lon = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, lon);
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double worldX(double lon, double size) {
		return (lon + 180) / 360 * size;
	}

	static double worldY(double lat, double size) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
	}
}
