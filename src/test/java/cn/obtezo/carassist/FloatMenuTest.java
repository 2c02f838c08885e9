package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.obtezo.AppHost;

/** J5: the floating "back to assistant" button over another app. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

	@Test
	public void buttonOverAnotherAppLeadsBackHome() {
		Application app = RuntimeEnvironment.getApplication();
		LauncherGridTest.install(app, LauncherGridTest.RADIO, "Radio");
		app.getSharedPreferences("hudnavi", Context.MODE_PRIVATE).edit().putString("AppInfoLst",
				"[{\"name\":\"Radio\",\"pkg\":\"" + LauncherGridTest.RADIO + "\",\"flag\":2}]").commit();
		MainActivity home = HomeProcess.start();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

		HomeProcess.tile(home, 100).performClick();
		assertEquals(LauncherGridTest.RADIO, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		AppHost.pass(1100);
		View button = floatButton(wm);
		assertNotNull("button shown a second after the app started", button);
		// an overlay window, the only kind Android 8 and later lets an app put over another app
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				((WindowManager.LayoutParams) button.getLayoutParams()).type);

		// a tap (down and up without moving) brings the assistant's home to the front
		tap(button);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, MainActivity.class), back.getComponent());
		HomeProcess.toFront(home);
		assertNull("button gone on the home screen", floatButton(wm));
	}

	static View floatButton(WindowManager wm) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(cn.obtezo.changanhud.R.id.float_menu_image) != null) {
				return v;
			}
		}
		return null;
	}

	static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
