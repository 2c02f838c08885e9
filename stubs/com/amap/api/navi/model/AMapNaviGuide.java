// Stand-in for AMap's com.amap.api.navi.model.AMapNaviGuide: the AMap navigation SDK is not served here; one row of a route's guide list.
package com.amap.api.navi.model;

public class AMapNaviGuide {
	private final String name;
	private final int length;
	private final int iconType;

	public AMapNaviGuide(String name, int length, int iconType) {
		this.name = name;
		this.length = length;
		this.iconType = iconType;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public int getIconType() {
		return iconType;
	}
}
