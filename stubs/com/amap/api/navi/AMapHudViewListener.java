// Stand-in for AMap's com.amap.api.navi.AMapHudViewListener: the AMap navigation SDK is not served here; the close callback of AMapHudView.
package com.amap.api.navi;

public interface AMapHudViewListener {
	void onHudViewCancel();
}
