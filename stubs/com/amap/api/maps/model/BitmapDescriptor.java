// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor: the AMap map SDK is not served here; the icon of a marker.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
