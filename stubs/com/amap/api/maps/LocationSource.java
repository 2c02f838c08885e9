// Stand-in for AMap's com.amap.api.maps.LocationSource: the AMap map SDK is not served here; the app's own location feed, activated by AMap.setMyLocationEnabled(true).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
