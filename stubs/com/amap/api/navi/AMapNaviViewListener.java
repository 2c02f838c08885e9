// Stand-in for AMap's com.amap.api.navi.AMapNaviViewListener: the AMap navigation SDK is not served here; the callbacks of AMapNaviView, exactly as the app implements them.
package com.amap.api.navi;

public interface AMapNaviViewListener {
	void onNaviSetting();

	void onNaviCancel();

	boolean onNaviBackClick();

	void onNaviMapMode(int mapMode);

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();

	void onLockMap(boolean lock);

	void onNaviViewLoaded();
}
