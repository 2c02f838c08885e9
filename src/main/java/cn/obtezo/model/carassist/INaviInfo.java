package cn.obtezo.model.carassist;

/**
 * Navigation updates on their way to the HUD. MessageClient turns each call into a Bundle for
 * CarAssistService (message 103); NaviInfoModule takes them there and sends what changed.
 */
public interface INaviInfo {
	/** Next manoeuvre: AMap turn icon type and metres to it. */
	void onStepInfo(int iconType, int distance);

	/** Metres left on the route. */
	void onLineInfo(int retainDistance);

	/** Current speed (or the camera distance, from Baidu) and the limit in km/h; 0 clears it. */
	void onLimitSpeed(int speed, int limitSpeed);

	/** Camera ahead: metres, 1 show / 0 hide, camera type. */
	void onCameraDistance(int distance, int dsp, int type);

	/** Recommended flag per lane, 1 or 0; null hides the lanes. */
	void onLaneInfo(int[] laneInfo);

	/** Lanes as pairs of AMap codes: background, recommended; null hides the lanes. */
	void onLaneInfoEx(int[] laneInfo);

	/**
	 * Baidu and AMap each report their navigating state through their own method.
	 */
	void onBaiduNavigating(boolean isNavigating);

	void onAmapNavigating(boolean isNavigating);

	void onNextRoadName(String nextRoadName);
}
