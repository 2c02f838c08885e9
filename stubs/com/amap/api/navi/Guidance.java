// Stand-in helper with no AMap counterpart: AMap's guidance engine cannot be had, so AMapNavi runs guidance along a stand-in Route here, on a timer (emulator) or from GPS fixes.
package com.amap.api.navi;

import android.location.Location;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

/**
 * Emulator mode moves along the route once a second at AMapNavi's emulator speed; GPS mode takes
 * each fix's distance to the end of the current step, which counts as reached within 30 m. Every
 * update gives onLocationChange and onNaviInfoUpdate; the spoken text (type 1) comes at the start,
 * at each step, and once 500 m before a step's end; a reached pass point gives onArrivedWayPoint,
 * the end onArriveDestination and, in emulator mode, onEndEmulatorNavi.
 * The stand-in's roads: a speed camera (type 0, 60 km/h) halfway along every step of 300 m or
 * more, given by updateCameraInfo with its distance on each update from 500 m before it until it
 * is passed; three lanes (AMap lane codes 1 left, 0 straight, 3 right) shown by showLaneInfo from
 * 300 m before each turn, with the lane of the turn recommended (the same code; 255 elsewhere),
 * and taken down by hideLaneInfo when the step ends.
 */
final class Guidance {
	static final long TICK = 1000;
	static final double ARRIVE_RADIUS = 30;
	static final double NEAR = 500;
	static final int TEXT_NAVI = 1;
	static final double CAMERA_STEP = 300;
	static final double CAMERA_AHEAD = 500;
	static final int CAMERA_SPEED = 60;
	static final double LANE_RANGE = 300;
	static final byte LANE_LEFT = 1, LANE_STRAIGHT = 0, LANE_RIGHT = 3, LANE_NONE = (byte) 255;

	private final AMapNavi navi;
	private final Route route;
	private final List<AMapNaviStep> steps;
	private final int last;
	final int type;
	private int step;
	private boolean nearSpoken;
	private double travelled;
	private boolean running;
	private boolean lanesShown;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	Guidance(AMapNavi navi, Route route, int type) {
		this.navi = navi;
		this.route = route;
		this.steps = route.path.getSteps();
		this.last = steps.size() - 1;
		this.type = type;
	}

	void start() {
		running = true;
		for (AMapNaviListener l : navi.listeners())
			l.onStartNavi(type);
		speak("开始导航，全程" + Route.distanceText(total()) + "，" + stepText(0));
		if (type == AMapNavi.EmulatorNaviMode)
			navi.handler.post(tick);
	}

	void stop() {
		running = false;
		navi.handler.removeCallbacks(tick);
	}

	private double total() {
		return route.stepEnds[last];
	}

	private void onTick() {
		if (!running)
			return;
		int k = stepAt(travelled);
		List<NaviLatLng> leg = steps.get(k).getCoords();
		double start = k == 0 ? 0 : route.stepEnds[k - 1];
		double length = steps.get(k).getLength();
		double fraction = length == 0 ? 1 : Math.min(1, (travelled - start) / length);
		NaviLatLng position = Route.interpolate(leg.get(0), leg.get(1), fraction);
		float bearing = fraction < 1 ? Route.bearing(position, leg.get(1)) : Route.arrivalBearing(leg.get(0), leg.get(1));
		report(travelled, position, bearing, navi.emulatorSpeed);
		if (running) {
			travelled = Math.min(total(), travelled + navi.emulatorSpeed / 3.6 * TICK / 1000.0);
			navi.handler.postDelayed(tick, TICK);
		}
	}

	void onFix(Location fix) {
		if (!running)
			return;
		NaviLatLng position = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
		double left = Route.distance(position, steps.get(step).getCoords().get(1));
		double d = left <= ARRIVE_RADIUS ? route.stepEnds[step]
				: route.stepEnds[step] - Math.min(left, steps.get(step).getLength());
		report(d, position, fix.getBearing(), fix.getSpeed() * 3.6f);
	}

	private void report(double d, NaviLatLng position, float bearing, float speed) {
		int k = stepAt(d);
		while (step < k) {
			for (AMapNaviListener l : navi.listeners())
				l.onArrivedWayPoint(step);
			step++;
			nearSpoken = false;
			speak(stepText(step));
		}
		for (AMapNaviListener l : navi.listeners())
			l.onLocationChange(new AMapNaviLocation(position, bearing, speed));
		int stepLeft = (int) Math.round(route.stepEnds[step] - d);
		int pathLeft = (int) Math.round(total() - d);
		reportRoad(d, stepLeft);
		NaviInfo info = new NaviInfo(pathLeft, stepLeft, steps.get(step).getIconType(), route.guides.get(step).getName());
		for (AMapNaviListener l : navi.listeners())
			l.onNaviInfoUpdate(info);
		if (!nearSpoken && pathLeft > 0 && stepLeft <= NEAR && steps.get(step).getLength() > NEAR) {
			nearSpoken = true;
			speak("前方" + Route.distanceText(stepLeft) + actionAtEnd(step));
		}
		if (d >= total()) {
			stop();
			navi.onGuidanceEnded(this);
			for (AMapNaviListener l : navi.listeners())
				l.onArriveDestination();
			if (type == AMapNavi.EmulatorNaviMode) {
				for (AMapNaviListener l : navi.listeners())
					l.onEndEmulatorNavi();
			}
		}
	}

	/** The camera of the current step while it lies ahead, and the lanes before a turn. */
	private void reportRoad(double d, int stepLeft) {
		double length = steps.get(step).getLength();
		double camera = route.stepEnds[step] - length / 2;
		if (length >= CAMERA_STEP && d <= camera && camera - d <= CAMERA_AHEAD) {
			AMapNaviCameraInfo[] cameras = { new AMapNaviCameraInfo(0, CAMERA_SPEED, (int) Math.round(camera - d)) };
			for (AMapNaviListener l : navi.listeners())
				l.updateCameraInfo(cameras);
		}
		int icon = steps.get(step).getIconType();
		boolean lanes = step < last && icon != Route.ICON_STRAIGHT && stepLeft <= LANE_RANGE;
		if (lanes == lanesShown)
			return;
		lanesShown = lanes;
		if (!lanes) {
			for (AMapNaviListener l : navi.listeners())
				l.hideLaneInfo();
			return;
		}
		byte[] background = { LANE_LEFT, LANE_STRAIGHT, LANE_RIGHT };
		int turn = icon == Route.ICON_RIGHT || icon == Route.ICON_RIGHT_FRONT || icon == Route.ICON_RIGHT_BACK ? 2 : 0;
		AMapLaneInfo[] laneInfos = new AMapLaneInfo[background.length];
		byte[] recommend = new byte[background.length];
		for (int i = 0; i < background.length; i++) {
			laneInfos[i] = new AMapLaneInfo(i == turn);
			recommend[i] = i == turn ? background[i] : LANE_NONE;
		}
		for (AMapNaviListener l : navi.listeners())
			l.showLaneInfo(laneInfos, background, recommend);
	}

	/** The step that holds the given distance from the start; a step's end belongs to the next. */
	private int stepAt(double d) {
		for (int k = 0; k < last; k++) {
			if (d < route.stepEnds[k])
				return k;
		}
		return last;
	}

	private String stepText(int k) {
		List<NaviLatLng> leg = steps.get(k).getCoords();
		return "向" + Route.compass(Route.bearing(leg.get(0), leg.get(1))) + "行驶"
				+ Route.distanceText(steps.get(k).getLength()) + "后" + actionAtEnd(k);
	}

	private String actionAtEnd(int k) {
		if (k == last)
			return "到达目的地";
		return "到达途经点" + (k + 1) + "，然后" + Route.action(steps.get(k).getIconType());
	}

	private void speak(String text) {
		for (AMapNaviListener l : navi.listeners())
			l.onGetNavigationText(TEXT_NAVI, text);
	}
}
