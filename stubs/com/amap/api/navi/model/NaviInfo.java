// Stand-in for AMap's com.amap.api.navi.model.NaviInfo: the AMap navigation SDK is not served here; the guidance state AMapNaviListener.onNaviInfoUpdate gets.
package com.amap.api.navi.model;

public class NaviInfo {
	private final int pathRetainDistance;
	private final int curStepRetainDistance;
	private final int iconType;
	private final String nextRoadName;

	public NaviInfo(int pathRetainDistance, int curStepRetainDistance, int iconType, String nextRoadName) {
		this.pathRetainDistance = pathRetainDistance;
		this.curStepRetainDistance = curStepRetainDistance;
		this.iconType = iconType;
		this.nextRoadName = nextRoadName;
	}

	/** Metres to the destination. */
	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	/** Metres to the end of the current step, where the action of getIconType is due. */
	public int getCurStepRetainDistance() {
		return curStepRetainDistance;
	}

	public int getIconType() {
		return iconType;
	}

	public String getNextRoadName() {
		return nextRoadName;
	}
}
