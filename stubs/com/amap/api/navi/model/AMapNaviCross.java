// Stand-in for AMap's com.amap.api.navi.model.AMapNaviCross: the AMap navigation SDK is not served here; a junction picture of AMapNaviListener.showCross (the stand-in's routes carry none).
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
	private final int picFormat;
	private final Bitmap bitmap;

	public AMapNaviCross(int picFormat, Bitmap bitmap) {
		this.picFormat = picFormat;
		this.bitmap = bitmap;
	}

	public int getPicFormat() {
		return picFormat;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
