// Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle: the AMap map SDK is not served here; how the own-location layer follows fixes (kept, nothing drawn).
package com.amap.api.maps.model;

public class MyLocationStyle {
	public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;

	private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE;
	private long interval = 1000;

	public MyLocationStyle myLocationType(int type) {
		myLocationType = type;
		return this;
	}

	public MyLocationStyle interval(long interval) {
		this.interval = interval;
		return this;
	}
}
