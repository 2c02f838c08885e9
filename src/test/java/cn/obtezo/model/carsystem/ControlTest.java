/*
 * Checks car control behind a six-digit PIN, with two tests that each run in their own sandbox so
 * stored preferences do not leak between them. In the first, no PIN is stored, so the first PIN
 * entered is saved and the lock command frame goes out; the HUD's reply turns the hint to lock
 * success, and a tap on the gesture pad sends a menu-key frame. In the second, a PIN is stored
 * before start: a control the car lacks opens no dialog, a wrong PIN sends nothing, and the right
 * PIN sends the unlock frame. Resetting the PIN then asks for the old one before a new one is
 * saved.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;
import cn.obtezo.myview.GestureSetView;
import cn.obtezo.utils.SharedPreferenceUtil;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J9: car control behind the 6-digit PIN. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	/**
	 * Indexed by digit value, so enterPin can map a character c to DIGITS[c - '0'].
	 */
	static final int[] DIGITS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
			R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };

	@Test
	@Config(instrumentedPackages = "q7.control.first") // a sandbox, so a process, of its own
	public void theFirstPinSetsItAndALockSendsItsFrame() {
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		hud.send(0x3E, 0x01, 0x1F); // windows, locks, skylight, trunk, power
		Activity page = tapTile(home, R.string.car_control);
		tap(page, R.id.car_lock);
		// With no stored PIN, the hint asks for a new six-digit PIN instead of the existing one.
		assertEquals("请设置6位控车密码", text(page, R.id.car_control_hint));
		// The same six digits both set the PIN and carry out the pending lock, so the lock frame
		// 3E 02 03 follows without a second entry.
		enterPin("123456");
		assertArrayEquals(new byte[] { 0x3E, 0x02, 0x03 }, hud.await(HudPeer.command(0x3E, 0x02), 2000));
		// The HUD's reply echoes 03 and adds 00; the page is then expected to show the
		// lock-success hint.
		hud.send(0x3E, 0x02, 0x03, 0x00);
		expectText("落锁成功", page, R.id.car_control_hint);
		tapPad(page); // a tap on the gesture pad is the HUD menu's OK
		// The pad tap must reach the HUD as the frame 32 05 03.
		assertArrayEquals(new byte[] { 0x32, 0x05, 0x03 }, hud.await(HudPeer.command(0x32, 0x05), 2000));
	}

	@Test
	@Config(instrumentedPackages = "q7.control.guard")
	public void aWrongPinSendsNothingAndThePinCanBeReset() {
		// The PIN is written before the app starts, so the app finds it as already set and asks
		// for it rather than for a new one.
		Application app = RuntimeEnvironment.getApplication();
		new SharedPreferenceUtil(app).setPasswd("123456"); // set in an earlier run
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		hud.send(0x3E, 0x01, 0x02); // locks only
		Activity page = tapTile(home, R.string.car_control);
		tap(page, R.id.car_window_open); // this car has no window control
		// No dialog at all has been shown in this test yet, so null means the window button opened
		// no PIN panel.
		assertEquals(null, ShadowDialog.getLatestDialog());
		tap(page, R.id.car_unlock);
		assertEquals("请输入控车密码", text(page, R.id.car_control_hint));
		enterPin("111111");
		assertEquals("密码错误", text(page, R.id.car_control_hint));
		// Waiting half a second with nothing arriving shows that the wrong PIN sent no control
		// frame.
		assertNull(hud.await(HudPeer.command(0x3E, 0x02), 500));
		// A second tap opens a fresh panel, because enterPin always types into the latest dialog.
		tap(page, R.id.car_unlock);
		enterPin("123456");
		assertArrayEquals(new byte[] { 0x3E, 0x02, 0x04 }, hud.await(HudPeer.command(0x3E, 0x02), 2000));

		tap(page, R.id.reset_control_psw);
		// Confirms the reset dialog; the PIN panel it opens becomes the latest dialog for
		// enterPin.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dlg_positive).performClick();
		AppHost.pass(100);
		enterPin("123456"); // the old PIN first
		assertEquals("请设置6位控车密码", text(page, R.id.car_control_hint));
		enterPin("654321");
		// Reads the preferences anew to prove the new PIN was stored, not just accepted by the
		// page.
		assertEquals("654321", new SharedPreferenceUtil(app).getPasswd());
	}

	/**
	 * A down and an up event at the same point, 50 ms apart, form a plain tap on the first
	 * GestureSetView found in the window.
	 */
	static void tapPad(Activity page) {
		View pad = find(page.getWindow().getDecorView(), GestureSetView.class);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	/**
	 * Depth-first search that returns the first view of the type in pre-order, or null if none
	 * exists.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Each character must be a digit 0-9, or the DIGITS index goes out of bounds; the panel must
	 * be the latest dialog and showing.
	 */
	static void enterPin(String pin) {
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue("PIN panel shown", panel != null && panel.isShowing());
		for (char c : pin.toCharArray()) {
			panel.findViewById(DIGITS[c - '0']).performClick();
		}
		// Lets the app act on the last digit, which is when the PIN is checked.
		AppHost.pass(100);
	}
}
