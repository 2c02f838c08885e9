// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch: AMap's geocoding server cannot be had, so names and points are looked up in the shipped place list (core/Places).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers on the looper of the calling thread with AMap's codes (1000 success, 1901 missing
 * input). A point is described by the nearest listed place: its full address when it lies within
 * the query radius, otherwise only the province, city and district of a place within 30 km, and
 * an empty address further out. Coordinates are taken as they come, whatever their type.
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	static final int CODE_SUCCESS = 1000;
	static final int CODE_INVALID_PARAMETER = 1901;
	static final double AREA_RADIUS = 30000;

	private final Handler handler;
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks the point up on the calling thread and only posts the answer, unlike AMap, which
	 * searches on a worker thread.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		final LatLonPoint point = query == null ? null : query.point;
		final RegeocodeResult result;
		final int code;
		if (point == null) {
			result = null;
			code = CODE_INVALID_PARAMETER;
		} else {
			result = new RegeocodeResult(describe(point, query.radius));
			code = CODE_SUCCESS;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null)
					l.onRegeocodeSearched(result, code);
			}
		});
	}

	/**
	 * Also searches on the calling thread, unlike AMap.
	 */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		final GeocodeResult result;
		final int code;
		if (query == null || query.locationName == null || query.locationName.trim().isEmpty()) {
			result = null;
			code = CODE_INVALID_PARAMETER;
		} else {
			String name = query.locationName.trim();
			List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
			for (Places.Place p : Places.all()) {
				boolean inCity = query.city == null || query.city.isEmpty() || query.city.startsWith(p.city.replace("市", ""));
				if (inCity && (p.name.contains(name) || p.formatAddress().contains(name)))
					found.add(new GeocodeAddress(p.formatAddress(), new LatLonPoint(p.latitude, p.longitude)));
			}
			result = new GeocodeResult(found);
			code = CODE_SUCCESS;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (l != null)
					l.onGeocodeSearched(result, code);
			}
		});
	}

	private static RegeocodeAddress describe(final LatLonPoint point, float radius) {
		final double lat = point.getLatitude(), lon = point.getLongitude();
		List<Places.Place> near = new ArrayList<Places.Place>();
		for (Places.Place p : Places.all()) {
			if (p.distanceTo(lat, lon) <= radius)
				near.add(p);
		}
		Collections.sort(near, new Comparator<Places.Place>() {
			@Override
			public int compare(Places.Place a, Places.Place b) {
				return Float.compare(a.distanceTo(lat, lon), b.distanceTo(lat, lon));
			}
		});
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (Places.Place p : near)
			pois.add(p.toPoiItem());

		String address = "";
		if (!near.isEmpty()) {
			address = near.get(0).formatAddress();
		} else {
			Places.Place area = Places.nearest(lat, lon, AREA_RADIUS);
			if (area != null)
				address = area.areaAddress();
		}
		return new RegeocodeAddress(address, pois);
	}
}
