// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeQuery: the AMap search SDK is not served here; a place name to find, within a city ("" for the whole country).
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
