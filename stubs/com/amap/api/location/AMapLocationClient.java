// Stand-in for AMap's com.amap.api.location.AMapLocationClient: AMap's location SDK and servers cannot be had, so fixes come from Android's LocationManager and are described with the place list.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Between startLocation and stopLocation every fix of the chosen providers reaches the listener
 * on the looper of the thread that made the client, every 2 s at most; the newest last-known fix
 * is passed on first. City and address come from the nearest listed place (address within 200 m,
 * province, city and district within 30 km).
 */
public class AMapLocationClient {
	static final long INTERVAL = 2000;
	static final int ERROR_NO_PERMISSION = 12;
	static final int ERROR_NO_PROVIDER = 13;
	static final double ADDRESS_RADIUS = 200;
	static final double AREA_RADIUS = 30000;

	private final LocationManager manager;
	private final Handler handler;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(describe(location));
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		if (option != null)
			this.option = option;
	}

	public void startLocation() {
		if (started)
			return;
		List<String> providers = providers();
		if (providers.isEmpty()) {
			post(new AMapLocation(ERROR_NO_PROVIDER));
			return;
		}
		Location last = null;
		try {
			for (String provider : providers) {
				manager.requestLocationUpdates(provider, INTERVAL, 0, fixListener, handler.getLooper());
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime()))
					last = l;
			}
		} catch (SecurityException e) {
			manager.removeUpdates(fixListener);
			post(new AMapLocation(ERROR_NO_PERMISSION));
			return;
		}
		started = true;
		if (last != null)
			post(describe(last));
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
		if (started) {
			manager.removeUpdates(fixListener);
			started = false;
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private List<String> providers() {
		List<String> wanted = new ArrayList<String>();
		if (option.mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving)
			wanted.add(LocationManager.GPS_PROVIDER);
		if (option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors)
			wanted.add(LocationManager.NETWORK_PROVIDER);
		wanted.retainAll(manager.getAllProviders());
		return wanted;
	}

	private void post(final AMapLocation location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(AMapLocation location) {
		if (listener != null)
			listener.onLocationChanged(location);
	}

	private static AMapLocation describe(Location fix) {
		AMapLocation location = new AMapLocation(fix);
		Places.Place area = Places.nearest(fix.getLatitude(), fix.getLongitude(), AREA_RADIUS);
		if (area != null) {
			location.province = area.province;
			location.city = area.city;
			location.district = area.district;
			Places.Place near = Places.nearest(fix.getLatitude(), fix.getLongitude(), ADDRESS_RADIUS);
			location.address = near != null ? near.formatAddress() : area.areaAddress();
		}
		return location;
	}
}
