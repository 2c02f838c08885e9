// Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch: AMap's search server cannot be had, so keyword and nearby searches run over the shipped place list (core/Places).
package com.amap.api.services.poisearch;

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
import java.util.Locale;

/**
 * Answers through OnPoiSearchListener on the looper of the thread that called searchPOIAsyn, with
 * AMap's codes: 1000 for a search that ran (no match gives an empty page), 1901 for a query
 * without a keyword and without a bound.
 */
public class PoiSearch {
	static final int CODE_SUCCESS = 1000;
	static final int CODE_INVALID_PARAMETER = 1901;

	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	/** Keyword, type and city of a search; pages are counted from 0. */
	public static class Query {
		private final String queryString;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String query, String category, String city) {
			this.queryString = query;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}

		public String getQueryString() {
			return queryString;
		}
	}

	/** A circle around a point: only places inside it are found, nearest first. */
	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Searches on the calling thread and only posts the answer, unlike AMap, which searches on a
	 * worker thread.
	 */
	public void searchPOIAsyn() {
		final Query q = query;
		final OnPoiSearchListener l = listener;
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		final int code = search(q, bound, page);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				if (l != null)
					l.onPoiSearched(new PoiResult(q, page), code);
			}
		});
	}

	private static int search(Query q, final SearchBound bound, List<PoiItem> page) {
		String[] words = words((q.queryString == null ? "" : q.queryString) + " " + (q.category == null ? "" : q.category));
		if (words.length == 0 && bound == null)
			return CODE_INVALID_PARAMETER;

		List<Places.Place> found = new ArrayList<Places.Place>();
		for (Places.Place p : Places.all()) {
			if (!matches(p, words))
				continue;
			if (bound != null && p.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()) > bound.radius)
				continue;
			found.add(p);
		}
		if (bound != null) {
			Collections.sort(found, new Comparator<Places.Place>() {
				@Override
				public int compare(Places.Place a, Places.Place b) {
					double lat = bound.center.getLatitude(), lon = bound.center.getLongitude();
					return Float.compare(a.distanceTo(lat, lon), b.distanceTo(lat, lon));
				}
			});
		} else if (q.city != null && !q.city.isEmpty()) {
			// Places of the asked city come first; the rest of the country follows.
			List<Places.Place> inCity = new ArrayList<Places.Place>();
			for (Places.Place p : found) {
				if (sameCity(p.city, q.city))
					inCity.add(p);
			}
			found.removeAll(inCity);
			found.addAll(0, inCity);
		}

		int size = q.pageSize > 0 ? q.pageSize : 20;
		int from = Math.max(q.pageNum, 0) * size;
		for (int i = from; i < found.size() && i < from + size; i++)
			page.add(found.get(i).toPoiItem());
		return CODE_SUCCESS;
	}

	private static String[] words(String text) {
		String trimmed = text == null ? "" : text.trim();
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}

	private static boolean matches(Places.Place p, String[] words) {
		String all = (p.name + "|" + p.type + "|" + p.address + "|" + p.district + "|" + p.city).toLowerCase(Locale.ROOT);
		for (String w : words) {
			if (!all.contains(w.toLowerCase(Locale.ROOT)))
				return false;
		}
		return true;
	}

	private static boolean sameCity(String placeCity, String asked) {
		String a = placeCity.endsWith("市") ? placeCity.substring(0, placeCity.length() - 1) : placeCity;
		return asked.startsWith(a);
	}
}
