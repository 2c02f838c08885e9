// Stand-in for AMap's com.amap.api.navi.model.AMapLaneInfo: the AMap navigation SDK is not served here; a lane of AMapNaviListener.showLaneInfo (Guidance shows three before each turn).
package com.amap.api.navi.model;

public class AMapLaneInfo {
	private final boolean recommended;

	public AMapLaneInfo(boolean recommended) {
		this.recommended = recommended;
	}

	public boolean isRecommended() {
		return recommended;
	}
}
