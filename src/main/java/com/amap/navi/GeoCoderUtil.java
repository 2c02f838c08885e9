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

/**
 * Wraps the map SDK's geocoder. Results arrive asynchronously through the search listener
 * callbacks and are handed on to the given listener.
 */
public class GeoCoderUtil implements GeocodeSearch.OnGeocodeSearchListener {
	private OnGeoCoderGetDataListener listener;
	private GeocodeSearch geocoderSearch;
	private static String TAG = "GeoCoderUtil";

	/**
	 * The mView argument is not kept.
	 */
	public GeoCoderUtil(Context context, OnGeoCoderGetDataListener listener, MapView mView) {
		this.listener = listener;
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	/**
	 * 
	 * @param name 地址
	 */
	public void getLatlon(String name) {
		// The city is fixed to "广州", so lookups by name are always scoped to it.
		GeocodeQuery query = new GeocodeQuery(name, "广州");// 第一个参数表示要输 入查询的地址，第二个是地址所在的城市。
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		Log.e(TAG, "我执行了");
	}

	/** 根据经纬度匹配地址
	 * @param latLonPoint
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		Log.e(TAG, "我执行了01");
		// latLonPoint 坐标点， 100f 范围， "gps" 坐标系类型。
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, "gps");
		geocoderSearch.getFromLocationAsyn(query);// 设置异步获取逆编码请求。
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
		Log.e(TAG, "我执行了02");
		// Only code 0 with a full result chain reaches the listener. Every other outcome is
		// logged, and the listener is never called for it.
		if (arg1 == 0) {
			if (arg0 != null && arg0.getRegeocodeAddress() != null && arg0.getRegeocodeAddress().getFormatAddress() != null) {
				// "附近" is appended to every address passed on.
				String address = arg0.getRegeocodeAddress().getFormatAddress() + "附近";
				Log.e(TAG, address);
				listener.getAddress(address);
			} else {
				Log.e(TAG, "错误的key");
			}
		} else if (arg1 == 27) {
			Log.e(TAG, "没有网络");
		} else if (arg1 == 32) {
			Log.e(TAG, "错误的key");
		} else {
			Log.e(TAG, "其他错误" + arg1);
		}
	}

	public interface OnGeoCoderGetDataListener {

		public void getLocation(double lan, double lon);

		public void getAddress(String address);
	}

}
