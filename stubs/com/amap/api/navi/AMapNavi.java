// Stand-in for AMap's com.amap.api.navi.AMapNavi: AMap's navigation SDK and route server cannot be had, so routes are great-circle legs (Route) and guidance runs on the main looper (Guidance).
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * calculateDriveRoute plans one route (id 0) through start, pass points and end and reports it to
 * the listeners on the main looper; points outside mainland China fail with AMap's codes 3
 * (start), 6 (end) and 21 (pass point). The strategy and car info are kept but do not change the
 * route. A new route while guidance runs restarts that guidance on it. stopNavi also stops the
 * GPS fixes that startGPS asked for.
 */
public class AMapNavi {
	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;

	static final int ROUTE_ID = 0;
	static final int ERROR_START = 3, ERROR_END = 6, ERROR_WAY_POINT = 21;
	static final long GPS_INTERVAL = 1000;

	private static AMapNavi instance;

	private final Context context;
	final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapCarInfo carInfo;
	private int strategy;
	int emulatorSpeed = 60;
	private HashMap<Integer, AMapNaviPath> paths;
	private Route route;
	private AMapNaviPath selected;
	private Guidance guidance;
	private boolean gpsStarted;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			if (guidance != null && guidance.type == GPSNaviMode) {
				guidance.onFix(fix);
			} else {
				AMapNaviLocation location = new AMapNaviLocation(new NaviLatLng(fix.getLatitude(), fix.getLongitude()),
						fix.getBearing(), fix.getSpeed() * 3.6f);
				for (AMapNaviListener l : listeners())
					l.onLocationChange(location);
			}
		}
	};

	private AMapNavi(Context context) {
		this.context = context;
	}

	/** One navigator per application; a new application context gets a new one. */
	public static synchronized AMapNavi getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			if (instance != null)
				instance.stopNavi();
			instance = new AMapNavi(app);
		}
		return instance;
	}

	/**
	 * No onInitNaviSuccess is sent here, unlike AMap's navigator, which reports it once it is
	 * ready.
	 */
	public void addAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	List<AMapNaviListener> listeners() {
		return new ArrayList<AMapNaviListener>(listeners);
	}

	public void setCarInfo(AMapCarInfo carInfo) {
		this.carInfo = carInfo;
	}

	/**
	 * AMap's multi-route strategy numbers: 10 plain, 12 avoid congestion, 13 no highway, 14 avoid
	 * tolls, 15 congestion + no highway, 16 no highway + tolls, 17 congestion + tolls, 18 all three,
	 * 19 highway first, 20 congestion + highway first. Highway first gives way to the avoid flags.
	 * The stand-in plans one route, so the same numbers serve a single-route request.
	 */
	public int strategyConvert(boolean congestion, boolean avoidHighSpeed, boolean cost, boolean highSpeed,
			boolean multipleRoute) {
		if (highSpeed && !avoidHighSpeed && !cost)
			return congestion ? 20 : 19;
		if (avoidHighSpeed && cost)
			return congestion ? 18 : 16;
		if (avoidHighSpeed)
			return congestion ? 15 : 13;
		if (cost)
			return congestion ? 17 : 14;
		return congestion ? 12 : 10;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		this.strategy = strategy;
		final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		int error = 0;
		if (from == null || from.isEmpty() || !Route.inChina(from.get(0))) {
			error = ERROR_START;
		} else if (to == null || to.isEmpty() || !Route.inChina(to.get(0))) {
			error = ERROR_END;
		} else {
			points.add(from.get(0));
			if (wayPoints != null) {
				for (NaviLatLng p : wayPoints) {
					if (!Route.inChina(p))
						error = ERROR_WAY_POINT;
					points.add(p);
				}
			}
			points.add(to.get(0));
		}
		final int errorCode = error;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (errorCode != 0) {
					for (AMapNaviListener l : listeners())
						l.onCalculateRouteFailure(errorCode);
					return;
				}
				route = new Route(points);
				paths = new HashMap<Integer, AMapNaviPath>();
				paths.put(ROUTE_ID, route.path);
				selected = route.path;
				for (AMapNaviListener l : listeners())
					l.onCalculateRouteSuccess(new int[] { ROUTE_ID });
				if (guidance != null) {
					int type = guidance.type;
					guidance.stop();
					guidance = new Guidance(AMapNavi.this, route, type);
					guidance.start();
				}
			}
		});
		return true;
	}

	/** Null until a route has been planned. */
	public HashMap<Integer, AMapNaviPath> getNaviPaths() {
		return paths;
	}

	public AMapNaviPath getNaviPath() {
		return selected;
	}

	public boolean selectRouteId(int id) {
		if (paths == null || !paths.containsKey(id))
			return false;
		selected = paths.get(id);
		return true;
	}

	public List<AMapNaviGuide> getNaviGuideList() {
		return selected == null ? null : route.guides;
	}

	/** Km/h of the emulator; 60 until set. */
	public void setEmulatorNaviSpeed(int speed) {
		emulatorSpeed = speed;
	}

	public boolean startNavi(int naviType) {
		if (selected == null || (naviType != GPSNaviMode && naviType != EmulatorNaviMode))
			return false;
		if (guidance != null)
			guidance.stop();
		if (naviType == GPSNaviMode && !startGPS())
			return false;
		guidance = new Guidance(this, route, naviType);
		guidance.start();
		return true;
	}

	public boolean startGPS() {
		if (gpsStarted)
			return true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
			return false;
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL, 0, gpsListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			return false;
		}
		gpsStarted = true;
		return true;
	}

	public void stopNavi() {
		if (guidance != null) {
			guidance.stop();
			guidance = null;
		}
		if (gpsStarted) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
			gpsStarted = false;
		}
	}

	void onGuidanceEnded(Guidance ended) {
		if (guidance == ended)
			guidance = null;
	}
}
