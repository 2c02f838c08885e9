// Stand-in for AMap's com.amap.api.navi.model.AMapCarInfo: the AMap navigation SDK is not served here; plate, type and restriction flag the app hands to AMapNavi (kept; the stand-in has no restriction data).
package com.amap.api.navi.model;

public class AMapCarInfo {
	private String carNumber;
	private String carType;
	private boolean restriction;

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setRestriction(boolean restriction) {
		this.restriction = restriction;
	}
}
