package cn.obtezo.carassist;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.myview.MyShortcut;

/**
 * The main process started for a home test. A JVM runs many tests one after another, a device
 * one process: so the singletons a former test built are dropped (its voice engine shut down
 * first) before the app starts, as they would be with a new process.
 */
final class HomeProcess {

	private HomeProcess() {
	}

	/** A new process: the application's main role, the launcher, on to the home screen. */
	static MainActivity start() {
		AppHost.newProcess();
		return (MainActivity) StartApp.start();
	}

	/**
	 * The process ends and the user starts the app again: the application is created anew over
	 * the same stored data, then the launcher is followed to the home screen.
	 */
	static MainActivity restart() {
		AppHost.newProcess();
		RuntimeEnvironment.getApplication().onCreate();
		// The models start one second after the application; the splash screen covers that second
		// in real time, which the host's clock does not see while it runs ahead of the wall clock.
		AppHost.pass(1000);
		return (MainActivity) StartApp.start();
	}

	/** A new process started from the launcher; the screens it shows, with nothing pressed. */
	static List<Activity> launch() {
		AppHost.newProcess();
		Application app = RuntimeEnvironment.getApplication();
		AppHost.runService(CarAssistService.class);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(Robolectric.buildActivity(AppHost.activityClass(app, launcher), launcher).setup().get());
		for (Activity next; (next = AppHost.nextActivity(3000)) != null;) {
			screens.add(next);
		}
		return screens;
	}

	/** The tile with the given tag, its page swiped to as the user does. */
	static MyShortcut tile(Activity home, int tag) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		pager.setCurrentItem(tag < 104 ? 0 : tag < 110 ? 1 : 2);
		AppHost.pass(0);
		return (MyShortcut) pager.findViewWithTag(String.valueOf(tag));
	}

	/** The user comes back from the screen in front to the home screen, which is resumed. */
	static void backHome(Activity screen, MainActivity home) {
		screen.finish();
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(screen);
		host.callActivityOnStop(screen);
		host.callActivityOnDestroy(screen);
		toFront(home);
	}

	/** The home screen, left for another app or screen, comes to the front again. */
	static void toFront(MainActivity home) {
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnRestart(home);
		host.callActivityOnStart(home);
		host.callActivityOnResume(home);
		AppHost.pass(0);
	}

	/** The name a tile shows. */
	static String name(Activity home, int tag) {
		return ((TextView) tile(home, tag).findViewById(R.id.app_name)).getText().toString();
	}

}
