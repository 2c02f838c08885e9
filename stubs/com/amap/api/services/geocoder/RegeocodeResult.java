// Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult: the AMap search SDK is not served here; the answer to a RegeocodeQuery.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
