// Stand-in for AMap's com.amap.api.navi.model.AMapNaviPath: the AMap navigation SDK is not served here; a route planned by the AMapNavi stand-in.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
	private final List<AMapNaviStep> steps;
	private final List<NaviLatLng> coords;

	public AMapNaviPath(List<AMapNaviStep> steps, List<NaviLatLng> coords) {
		this.steps = steps;
		this.coords = coords;
	}

	public List<AMapNaviStep> getSteps() {
		return steps;
	}

	/** Metres. */
	public int getAllLength() {
		int length = 0;
		for (AMapNaviStep step : steps)
			length += step.getLength();
		return length;
	}

	/** Seconds. */
	public int getAllTime() {
		int time = 0;
		for (AMapNaviStep step : steps)
			time += step.getTime();
		return time;
	}

	/** Start, pass points and end. */
	public List<NaviLatLng> getCoordList() {
		return coords;
	}
}
