// Stand-in for AMap's com.amap.api.navi.view.RouteOverLay: the AMap navigation SDK has no renderer here; a route layer that keeps its display state and can fit the map camera to the route.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {
	static final int SPAN_PADDING = 60;

	private final AMap map;
	private AMapNaviPath path;
	private boolean onMap;
	private boolean trafficLine;
	private float transparency = 1;

	public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
		this.map = map;
		this.path = path;
	}

	/**
	 * Only sets a flag in this stub, unlike AMap, which draws the route on the map.
	 */
	public void addToMap() {
		onMap = true;
	}

	public void setTrafficLine(boolean show) {
		trafficLine = show;
	}

	public void setTransparency(float transparency) {
		this.transparency = transparency;
	}

	/** Moves the camera so that the whole route fits the map view. */
	public void zoomToSpan() {
		if (path == null || path.getCoordList().isEmpty())
			return;
		double south = 90, west = 180, north = -90, east = -180;
		for (NaviLatLng p : path.getCoordList()) {
			south = Math.min(south, p.getLatitude());
			north = Math.max(north, p.getLatitude());
			west = Math.min(west, p.getLongitude());
			east = Math.max(east, p.getLongitude());
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), SPAN_PADDING));
	}

	public void removeFromMap() {
		onMap = false;
	}

	public void destroy() {
		onMap = false;
		path = null;
	}
}
