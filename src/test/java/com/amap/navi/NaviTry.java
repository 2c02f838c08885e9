package com.amap.navi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.model.carassist.AppModel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a navigation try: the device's position, set with Robolectric's location
 * shadow; a new process for the app (its models are process-wide singletons, which the sandbox
 * keeps from one test to the next); and the user's gestures on the screens the app opens.
 */
final class NaviTry {
	/** 东方明珠, Shanghai: a place of the search stand-in's list. */
	static final double LAT = 31.239703, LON = 121.499718;

	private NaviTry() {
	}

	/** Starts the app in a new process at the given position; returns the home screen. */
	static Activity startAt(double lat, double lon) {
		// The position is in place before the start, so the app's first location request already
		// finds one.
		moveTo(lat, lon);
		return start();
	}

	/** Starts the app in a new process; returns the home screen. */
	static Activity start() {
		// Dropped first, so the start builds the models afresh rather than reusing the last test's
		// singletons.
		dropModels();
		return StartApp.start();
	}

	/** The device's position, as its GPS reports it. */
	static void moveTo(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		// Granted with every move, so no test grants them on its own.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		// GPS is on before the position below, which names the same provider, is sent.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// 10 m accuracy and the current time make the position precise and fresh.
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/** The app's models start again as in a new process and read what they stored. */
	static void restartModels() {
		// Dropped, then initialised by hand with no new home screen, so only what the models
		// stored survives.
		dropModels();
		Application app = RuntimeEnvironment.getApplication();
		AppModel.getInstance().init(app);
		NaviModel.getInstance().init(app);
	}

	private static void dropModels() {
		// NaviModel's field is set directly; AppModel's is reached by reflection, and a missing
		// field fails the test at once.
		NaviModel.instance = null;
		try {
			Field field = AppModel.class.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next screen the app opens, which must be of the given class. */
	static <T extends Activity> T next(Class<T> screen) {
		Activity next = AppHost.nextActivity(3000);
		// The message names the screen that opened instead, which shows where a flow took another
		// branch.
		assertTrue("expected " + screen.getSimpleName() + ", got " + next, screen.isInstance(next));
		return screen.cast(next);
	}

	/** The screen below comes back to the front, as after the one above it has finished. */
	static void backTo(Activity below) {
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// Only resumes; results are not delivered here, which is why returnResult does that first.
		host.callActivityOnResume(below);
		AppHost.pass(100);
	}

	/** The host hands the result of a screen that has finished to the screen that asked for it. */
	static void returnResult(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		// The caller gets the result before backTo resumes it, the order a device keeps.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		backTo(caller);
	}

	/** A finger held on the middle of the view for a second. */
	static void longPress(View view) {
		long t = SystemClock.uptimeMillis();
		// A view that is not laid out has width 0 and is touched at 0, 0.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Held 1000 ms of app time, well past Android's default long-press timeout of 500 ms.
		AppHost.pass(1000);
		// The UP keeps the DOWN's down time t, so both form one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.pass(300);
	}

	/** A finger's tap on the middle of the view. */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Lifted 50 ms later, well under the long-press timeout, so it counts as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.pass(300);
	}

	/** A tap into a text field: it takes the focus, which the host reports as the screen's. */
	static void focus(View field) {
		field.requestFocus();
		// requestFocus alone does not set the screen's current focus on the shadow; it is set
		// there as well.
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
	}

	/** Types into a text field, as the keyboard does. */
	static void type(Activity screen, int field, String text) {
		((TextView) screen.findViewById(field)).setText(text);
		AppHost.pass(300);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows of a list as the user reads them: each row's texts joined by " / ". */
	static List<String> rows(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		List<String> rows = new ArrayList<String>();
		// A list with no adapter reads as empty. Each row is built afresh with getView, so rows
		// scrolled off are read too.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			rows.add(texts(view.getAdapter().getView(i, null, view)));
		}
		return rows;
	}

	private static String texts(View view) {
		// A lone text view gives its text even when empty; inside a group empty texts are skipped,
		// so "外滩", "" and "中山东一路" read "外滩 / 中山东一路".
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (!text.isEmpty())
					all.append(all.length() == 0 ? "" : " / ").append(text);
			}
		}
		return all.toString();
	}

	/** Taps a row of a list. */
	static void tapRow(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// The row is built afresh, so a row off screen can be tapped too.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
		AppHost.pass(300);
	}

	/** 31 07: whether a navigation runs. */
	static Predicate<byte[]> running(int on) {
		// Byte 0 is masked because 0x31 compares as an int; bytes 1 and 2 are compared signed,
		// which holds for 7, 0 and 1.
		return frame -> (frame[0] & 0xFF) == 0x31 && frame[1] == 7 && frame[2] == on;
	}

	/** 31 02: metres left on the route. */
	static Predicate<byte[]> remaining(int metres) {
		// Bytes 2 to 5 hold the metres, little-endian: 897 m is 81 03 00 00.
		return frame -> (frame[0] & 0xFF) == 0x31 && frame[1] == 2
				&& (frame[2] & 0xFF | (frame[3] & 0xFF) << 8 | (frame[4] & 0xFF) << 16 | (frame[5] & 0xFF) << 24) == metres;
	}

	/** Whether the HUD gets a frame that matches, waiting while the app runs. */
	static boolean sent(HudPeer hud, Predicate<byte[]> match) {
		return sentAfter(hud, frame -> true, match);
	}

	/**
	 * Whether the HUD gets a frame that matches then after one that matches first, within 20 s of
	 * the wall clock while the app runs: the link's threads run in real time, one frame per 80 ms.
	 */
	static boolean sentAfter(HudPeer hud, Predicate<byte[]> first, Predicate<byte[]> then) {
		// waited counts only the sleeps, so the real wait runs past 20 s by the time the passes
		// take.
		for (int waited = 0; waited < 20000; waited += 25) {
			// Every round scans all frames from the start, so a match sent in an earlier round
			// still counts.
			boolean after = false;
			for (byte[] frame : hud.frames()) {
				if (after && then.test(frame))
					return true;
				// Set after then is tested, so one frame matching both never counts as its own
				// first.
				after |= first.test(frame);
			}
			// App time moves 50 ms per round while the link's threads get 25 ms of real time.
			AppHost.pass(50);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false.
				break;
			}
		}
		return false;
	}
}
