// Stand-in for AMap's com.amap.api.maps.UiSettings: the AMap map SDK has no renderer here; keeps which map controls the app asks for.
package com.amap.api.maps;

public class UiSettings {
	private boolean scaleControls, myLocationButton, compass, zoomControls = true;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}
}
