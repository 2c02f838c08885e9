// Stand-in for AMap's com.amap.api.maps.model.Circle: the AMap map SDK has no renderer here; a circle keeps its centre and radius in metres.
package com.amap.api.maps.model;

public class Circle {
	private LatLng center;
	private double radius;

	public Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
