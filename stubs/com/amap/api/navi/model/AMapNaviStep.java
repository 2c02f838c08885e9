// Stand-in for AMap's com.amap.api.navi.model.AMapNaviStep: the AMap navigation SDK is not served here; one leg of a stand-in route, with the turn icon at its end.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviStep {
	private final int length;
	private final int time;
	private final int iconType;
	private final List<NaviLatLng> coords;

	public AMapNaviStep(int length, int time, int iconType, List<NaviLatLng> coords) {
		this.length = length;
		this.time = time;
		this.iconType = iconType;
		this.coords = coords;
	}

	/** Metres. */
	public int getLength() {
		return length;
	}

	/** Seconds. */
	public int getTime() {
		return time;
	}

	public int getIconType() {
		return iconType;
	}

	public List<NaviLatLng> getCoords() {
		return coords;
	}
}
