package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.RuntimeEnvironment;

import cn.obtezo.AppHost;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;
import cn.obtezo.myview.MyShortcut;

/** What a user does on the car screens: taps a home tile or a view, reads a view's text. */
public final class CarScreens {

	/**
	 * Static helpers only; never instantiated.
	 */
	private CarScreens() {
	}

	/**
	 * The process ends and the user starts the app again over the same stored data: the former
	 * process's singletons are gone, the application is created anew and the launcher followed
	 * to the home screen.
	 */
	public static Activity restart() {
		// This must run before onCreate so that the new application instance sees no singletons
		// from the former process.
		AppHost.newProcess();
		RuntimeEnvironment.getApplication().onCreate();
		AppHost.pass(1000); // the models start a second after the application
		return StartApp.start();
	}

	/** Taps the home screen's tile with this label (once it is there) and returns the screen it opens. */
	public static Activity tapTile(Activity home, int labelRes) {
		String label = home.getString(labelRes);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Tiles can appear later, so every page is searched again for up to 5 s. Each page is
		// selected first because a ViewPager only builds views for the current page and its
		// neighbours.
		for (int waited = 0; waited < 5000; waited += 100) {
			for (int page = 0; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page);
				// Let the pager lay out the selected page before its views are searched.
				AppHost.pass(0);
				MyShortcut tile = findTile(pager, label);
				if (tile != null) {
					tile.performClick();
					return follow(home);
				}
			}
			settle();
		}
		// fail throws; the return only satisfies the compiler.
		fail("no tile " + label);
		return null;
	}

	/**
	 * The screen the app started from this one, as Android shows it: this one pauses, the new one
	 * comes up, then this one stops.
	 */
	public static Activity follow(Activity from) {
		Instrumentation host = new Instrumentation();
		// Pause before the next screen is fetched and stop after it, in Android's order; stopping
		// first would differ from a real switch.
		host.callActivityOnPause(from);
		Activity next = AppHost.nextActivity(3000);
		assertNotNull("screen opened from " + from.getClass().getSimpleName(), next);
		host.callActivityOnStop(from);
		return next;
	}

	private static MyShortcut findTile(View v, String label) {
		if (v instanceof MyShortcut) {
			TextView name = (TextView) v.findViewById(R.id.app_name);
			// The search does not go inside a tile whose label does not match.
			return label.contentEquals(name.getText()) ? (MyShortcut) v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MyShortcut found = findTile(((ViewGroup) v).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks the view with this id on the screen and lets the app act on it. */
	public static void tap(Activity screen, int id) {
		View v = screen.findViewById(id);
		assertNotNull("view " + screen.getResources().getResourceEntryName(id), v);
		v.performClick();
		// Let the work the click posted run before the caller reads the screen.
		AppHost.pass(100);
	}

	/** The text a view with this id shows now. */
	public static String text(Activity screen, int id) {
		// Run pending UI updates first, so the text is what the view shows now.
		AppHost.pass(50);
		TextView v = (TextView) screen.findViewById(id);
		assertNotNull("view " + screen.getResources().getResourceEntryName(id), v);
		return v.getText().toString();
	}

	/** Expects the view to show this text, waiting a while for the HUD's frames to reach it. */
	public static void expectText(String expected, Activity screen, int id) {
		String shown = text(screen, id);
		// Poll in 100 ms steps for up to 5 s. The last text read is asserted, so a failure shows
		// what was actually on screen.
		for (int waited = 0; !expected.equals(shown) && waited < 5000; waited += 100) {
			settle();
			shown = text(screen, id);
		}
		assertEquals(expected, shown);
	}

	/** Lets the HUD's frames and the app's threads, which run in real time, go on a little. */
	public static void settle() {
		// Five rounds of pass and a real 10 ms sleep, so the app's real-time threads get about 50
		// ms.
		for (int i = 0; i < 5; i++) {
			AppHost.pass(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		}
	}
}
