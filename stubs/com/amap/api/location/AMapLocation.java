// Stand-in for AMap's com.amap.api.location.AMapLocation: the AMap location SDK is not served here; an Android fix with the area and address of the place list (services/core/Places).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private int errorCode;
	String province = "";
	String city = "";
	String district = "";
	String address = "";

	AMapLocation(Location fix) {
		super(fix);
	}

	AMapLocation(int errorCode) {
		super("");
		this.errorCode = errorCode;
	}

	/** 0 for a fix; 12 without location permission, 13 without any location provider. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}
}
