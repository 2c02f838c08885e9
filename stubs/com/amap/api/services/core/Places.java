// Stand-in helper with no AMap counterpart: AMap's search server cannot be had, so the search, geocode and location stand-ins look places up in places.tsv beside this file.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The place list shipped with the stand-ins (read once from the class path) and the distance on the
 * earth's surface that every stand-in measures with.
 */
public final class Places {
	private static final double EARTH_RADIUS = 6371008.8;
	private static List<Place> sPlaces;

	private Places() {
	}

	/** One row of places.tsv. */
	public static final class Place {
		public final String id, name, type, address, province, city, district;
		public final double latitude, longitude;

		Place(String[] f) {
			id = f[0];
			name = f[1];
			type = f[2];
			address = f[3];
			province = f[4];
			city = f[5];
			district = f[6];
			latitude = Double.parseDouble(f[7]);
			longitude = Double.parseDouble(f[8]);
		}

		/** Province, city (when it differs, as it does outside the municipalities), district. */
		public String areaAddress() {
			return province + (city.equals(province) ? "" : city) + district;
		}

		public String formatAddress() {
			return areaAddress() + address;
		}

		public PoiItem toPoiItem() {
			PoiItem item = new PoiItem(id, new LatLonPoint(latitude, longitude), name, address);
			item.cityName = city;
			return item;
		}

		public float distanceTo(double lat, double lon) {
			return distance(latitude, longitude, lat, lon);
		}
	}

	public static synchronized List<Place> all() {
		if (sPlaces == null) {
			List<Place> list = new ArrayList<Place>();
			InputStream in = Places.class.getResourceAsStream("places.tsv");
			if (in == null)
				throw new IllegalStateException("places.tsv is not on the class path");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					list.add(new Place(line.split("\t")));
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException("places.tsv cannot be read", e);
			}
			sPlaces = Collections.unmodifiableList(list);
		}
		return sPlaces;
	}

	/** The place nearest to the point, or null when none lies within maxMetres. */
	public static Place nearest(double lat, double lon, double maxMetres) {
		Place best = null;
		float bestDistance = Float.MAX_VALUE;
		for (Place p : all()) {
			float d = p.distanceTo(lat, lon);
			if (d <= maxMetres && d < bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/** Great-circle (haversine) distance in metres. */
	public static float distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
	}
}
