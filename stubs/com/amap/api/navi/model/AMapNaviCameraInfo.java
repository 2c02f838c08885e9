// Stand-in for AMap's com.amap.api.navi.model.AMapNaviCameraInfo: the AMap navigation SDK is not served here; a road camera of AMapNaviListener.updateCameraInfo (Guidance puts one on every long step).
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
	private final int cameraType;
	private final int cameraSpeed;
	private final int cameraDistance;

	public AMapNaviCameraInfo(int cameraType, int cameraSpeed, int cameraDistance) {
		this.cameraType = cameraType;
		this.cameraSpeed = cameraSpeed;
		this.cameraDistance = cameraDistance;
	}

	/** 0 for a speed camera. */
	public int getCameraType() {
		return cameraType;
	}

	/** Km/h. */
	public int getCameraSpeed() {
		return cameraSpeed;
	}

	/** Metres. */
	public int getCameraDistance() {
		return cameraDistance;
	}
}
