// Stand-in for AMap's com.amap.api.maps.MapsInitializer: the AMap map SDK is not served here; holds the offline map folder the app names (the stand-in loads no map data).
package com.amap.api.maps;

public final class MapsInitializer {
	public static String sdcardDir = "";

	private MapsInitializer() {
	}
}
