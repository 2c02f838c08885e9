// Stand-in helper with no AMap counterpart: AMap's route server cannot be had, so AMapNavi plans great-circle legs through start, pass points and end here.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One step per leg. A step's icon is the action due at its end, with AMap's icon numbers: the turn
 * from the leg's arrival bearing to the next leg's bearing (2 left, 3 right, 4 left front, 5 right
 * front, 6 left back, 7 right back, 8 U-turn, 9 straight), 15 at the destination. Times assume an
 * average 40 km/h.
 */
final class Route {
	static final int ICON_LEFT = 2, ICON_RIGHT = 3, ICON_LEFT_FRONT = 4, ICON_RIGHT_FRONT = 5, ICON_LEFT_BACK = 6,
			ICON_RIGHT_BACK = 7, ICON_TURN_AROUND = 8, ICON_STRAIGHT = 9, ICON_DESTINATION = 15;
	static final double AVERAGE_SPEED = 40 / 3.6;
	private static final String[] COMPASS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	final AMapNaviPath path;
	final List<AMapNaviGuide> guides = new ArrayList<AMapNaviGuide>();
	/** Metres from the start to the end of each step. */
	final double[] stepEnds;

	Route(List<NaviLatLng> points) {
		List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
		stepEnds = new double[points.size() - 1];
		double end = 0;
		for (int i = 0; i + 1 < points.size(); i++) {
			NaviLatLng from = points.get(i), to = points.get(i + 1);
			int length = Math.round(distance(from, to));
			boolean last = i + 2 == points.size();
			int icon = last ? ICON_DESTINATION : turnIcon(arrivalBearing(from, to), bearing(to, points.get(i + 2)));
			steps.add(new AMapNaviStep(length, (int) Math.round(length / AVERAGE_SPEED), icon, Arrays.asList(from, to)));
			guides.add(new AMapNaviGuide(last ? "终点" : "途经点" + (i + 1), length, icon));
			end += length;
			stepEnds[i] = end;
		}
		path = new AMapNaviPath(steps, new ArrayList<NaviLatLng>(points));
	}

	/** Inside mainland China's bounding box, where AMap plans routes. */
	static boolean inChina(NaviLatLng p) {
		return p != null && p.getLatitude() >= 3.8 && p.getLatitude() <= 53.6 && p.getLongitude() >= 73.5
				&& p.getLongitude() <= 135.1;
	}

	static float distance(NaviLatLng a, NaviLatLng b) {
		return Places.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
	}

	/** Initial great-circle bearing from a to b, degrees clockwise from north. */
	static float bearing(NaviLatLng a, NaviLatLng b) {
		double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
		double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
	}

	/** Bearing on arriving at b along the great circle from a. */
	static float arrivalBearing(NaviLatLng a, NaviLatLng b) {
		return (bearing(b, a) + 180) % 360;
	}

	/** The point at the given fraction of the great circle from a to b. */
	static NaviLatLng interpolate(NaviLatLng a, NaviLatLng b, double fraction) {
		double p1 = Math.toRadians(a.getLatitude()), l1 = Math.toRadians(a.getLongitude());
		double p2 = Math.toRadians(b.getLatitude()), l2 = Math.toRadians(b.getLongitude());
		double d = distance(a, b) / 6371008.8;
		if (d < 1e-9)
			return b;
		double s1 = Math.sin((1 - fraction) * d) / Math.sin(d), s2 = Math.sin(fraction * d) / Math.sin(d);
		double x = s1 * Math.cos(p1) * Math.cos(l1) + s2 * Math.cos(p2) * Math.cos(l2);
		double y = s1 * Math.cos(p1) * Math.sin(l1) + s2 * Math.cos(p2) * Math.sin(l2);
		double z = s1 * Math.sin(p1) + s2 * Math.sin(p2);
		return new NaviLatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x)));
	}

	static int turnIcon(float fromBearing, float toBearing) {
		double change = ((toBearing - fromBearing) % 360 + 540) % 360 - 180;
		double size = Math.abs(change);
		boolean right = change > 0;
		if (size < 20)
			return ICON_STRAIGHT;
		if (size < 60)
			return right ? ICON_RIGHT_FRONT : ICON_LEFT_FRONT;
		if (size < 120)
			return right ? ICON_RIGHT : ICON_LEFT;
		if (size < 165)
			return right ? ICON_RIGHT_BACK : ICON_LEFT_BACK;
		return ICON_TURN_AROUND;
	}

	static String compass(float bearing) {
		return COMPASS[(int) Math.floor(((bearing + 22.5) % 360) / 45)];
	}

	static String action(int icon) {
		switch (icon) {
		case ICON_LEFT:
			return "左转";
		case ICON_RIGHT:
			return "右转";
		case ICON_LEFT_FRONT:
			return "向左前方行驶";
		case ICON_RIGHT_FRONT:
			return "向右前方行驶";
		case ICON_LEFT_BACK:
			return "向左后方行驶";
		case ICON_RIGHT_BACK:
			return "向右后方行驶";
		case ICON_TURN_AROUND:
			return "掉头";
		default:
			return "直行";
		}
	}

	static String distanceText(double metres) {
		if (metres < 1000)
			return Math.round(metres / 10) * 10 + "米";
		return String.format(java.util.Locale.ROOT, "%.1f公里", metres / 1000);
	}
}
