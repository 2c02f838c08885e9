// Stand-in for AMap's com.amap.api.maps.model.Circle: the AMap map SDK has no renderer here; a circle keeps its centre and radius in metres until it is removed from the map.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
	private LatLng center;
	private double radius;
	private final List<Circle> mapCircles;

	/**
	 * The options' colours and stroke width are dropped.
	 */
	public Circle(CircleOptions options, List<Circle> mapCircles) {
		center = options.center;
		radius = options.radius;
		this.mapCircles = mapCircles;
	}

	public void remove() {
		mapCircles.remove(this);
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
