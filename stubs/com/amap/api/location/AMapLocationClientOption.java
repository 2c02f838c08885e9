// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption: the AMap location SDK is not served here; the mode picks the Android location providers used.
package com.amap.api.location;

public class AMapLocationClientOption {
	/** Battery_Saving: network provider; Device_Sensors: GPS; Hight_Accuracy: both. */
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
		return this;
	}
}
