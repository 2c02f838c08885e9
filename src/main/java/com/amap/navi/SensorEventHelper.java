package com.amap.navi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the location marker of the map to the direction the device faces. The heading comes from
 * the orientation sensor and is corrected by the screen rotation. The marker is turned at most
 * every 100 ms and only when the heading moved by 3 degrees or more.
 */
public class SensorEventHelper implements SensorEventListener {
	private static final int MIN_INTERVAL = 100;
	private static final float MIN_ANGLE = 3.0f;
	private Context mContext;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private Marker mMarker = null;
	private float mAngle = 0;
	private long mLastTime = 0;

	@SuppressWarnings("deprecation")
	public SensorEventHelper(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Deprecated, but it still gives the azimuth in degrees. It is null on devices without the
		// sensor, which registerSensorListener checks.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	/**
	 * A device without the sensor leaves the marker unturned.
	 */
	public void registerSensorListener() {
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * A null marker stops the turning until a new one is set.
	 */
	public void setCurrentMarker(Marker marker) {
		mMarker = marker;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// mLastTime advances only when the marker turns, so small changes do not restart the 100
		// ms window.
		long now = System.currentTimeMillis();
		if (now - mLastTime < MIN_INTERVAL)
			return;
		// values[0] is the azimuth in degrees, 0 to 360 clockwise from north.
		float angle = (event.values[0] + getScreenRotation()) % 360.0f;
		// NaN readings are dropped before they reach mAngle. Example: azimuth 300 on a screen at
		// ROTATION_90 gives 390 % 360 = 30.
		if (Float.isNaN(angle) || Math.abs(angle - mAngle) < MIN_ANGLE)
			return;
		mAngle = angle;
		mLastTime = now;
		// The map turns markers anticlockwise, so the heading is given as its complement.
		if (mMarker != null) {
			// Example: a heading of 30 is set as 360 - 30 = 330.
			mMarker.setRotateAngle(360.0f - mAngle);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Degrees the screen is turned from its natural orientation.
	 */
	private int getScreenRotation() {
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}
}
