// Stand-in for AMap's com.amap.api.maps.model.Poi: the AMap map SDK is not served here; a listed place tapped on the map stand-in.
package com.amap.api.maps.model;

public class Poi {
	private final String name;
	private final LatLng coordinate;
	private final String poiId;

	public Poi(String name, LatLng coordinate, String poiId) {
		this.name = name;
		this.coordinate = coordinate;
		this.poiId = poiId;
	}

	public String getName() {
		return name;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}

	public String getPoiId() {
		return poiId;
	}
}
