// Stand-in for AMap's com.amap.api.navi.AMapNaviViewOptions: the AMap navigation SDK has no renderer here; keeps the display options the app sets on AMapNaviView.
package com.amap.api.navi;

public class AMapNaviViewOptions {
	private boolean trafficInfoUpdateEnabled = true;
	private int tilt;
	boolean screenAlwaysBright = true;
	private boolean naviNight;
	private boolean realCrossDisplay = true;
	private boolean crossDisplay = true;

	public void setTrafficInfoUpdateEnabled(boolean enabled) {
		trafficInfoUpdateEnabled = enabled;
	}

	/** Degrees; 0 is the flat 2D view. */
	public int getTilt() {
		return tilt;
	}

	public void setTilt(int tilt) {
		this.tilt = tilt;
	}

	public void setScreenAlwaysBright(boolean bright) {
		screenAlwaysBright = bright;
	}

	public void setNaviNight(boolean night) {
		naviNight = night;
	}

	public void setRealCrossDisplayShow(boolean show) {
		realCrossDisplay = show;
	}

	public void setCrossDisplayShow(boolean show) {
		crossDisplay = show;
	}
}
