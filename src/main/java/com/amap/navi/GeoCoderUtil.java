/*
 * Wraps a geocode search client so that a coordinate can be turned into a readable address and
 * passed to a listener. The constructor registers this object as the client's callback, so each
 * asynchronous query started by getAddress or getLatlon returns through onRegeocodeSearched or
 * onGeocodeSearched. Forward lookups only log, while a successful reverse lookup reaches the
 * listener's getAddress with a fixed suffix appended.
 */
package com.amap.navi;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class GeoCoderUtil implements GeocodeSearch.OnGeocodeSearchListener {
	private OnGeoCoderGetDataListener listener;
	private GeocodeSearch geocoderSearch;
	private static String TAG = "GeoCoderUtil";

	/**
	 * The mapView argument is not kept.
	 */
	public GeoCoderUtil(Context context, OnGeoCoderGetDataListener listener, MapView mapView) {
		this.listener = listener;
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	/**
	 * 
	 * @param name 地址
	 */
	public void getLatlon(String name) {
		// The city argument is fixed, so every name is looked up within that one city.
		GeocodeQuery query = new GeocodeQuery(name, "广州");// 第一个参数表示要输 入查询的地址，第二个是地址所在的城市。
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		Log.e(TAG, "我执行了");
	}

	/** 根据经纬度匹配地址
	 * @param latLonPoint
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		Log.e(TAG, "我执行了01");
		// latLonPoint 坐标点， 100f 范围， GeocodeSearch.GPS 坐标系类型。
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.GPS);
		geocoderSearch.getFromLocationAsyn(query);// 设置异步获取逆编码请求。
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.e(TAG, "我执行了02");
		// Only code 0 with a non-null result, address and formatted address reaches the listener;
		// every other outcome is only logged, so the listener hears nothing on failure.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				String address = result.getRegeocodeAddress().getFormatAddress() + "附近";
				Log.e(TAG, address);
				listener.getAddress(address);
			} else {
				Log.e(TAG, "错误的key");
			}
		} else if (rCode == 27) {
			Log.e(TAG, "没有网络");
		} else if (rCode == 32) {
			Log.e(TAG, "错误的key");
		} else {
			Log.e(TAG, "其他错误" + rCode);
		}
	}

	public interface OnGeoCoderGetDataListener {

		public void getLocation(double lan, double lon);

		public void getAddress(String address);
	}

}
