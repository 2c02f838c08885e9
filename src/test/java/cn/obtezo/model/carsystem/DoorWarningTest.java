/*
 * Checks the door-open warning dialog against successive door reports. After the link frame, a
 * report with two doors open must raise a DoorOpenWarningView showing just those doors. Once the
 * driver dismisses it with back, the next report that still has a door open must show the same
 * dialog again, now updated. A report with all doors closed must hide it.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;
import cn.obtezo.myview.DoorOpenWarningView;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J11: a door-open report raises the door warning over the screen, also after the driver closed it. */
@RunWith(RobolectricTestRunner.class)
public class DoorWarningTest {
	@Test
	public void anOpenDoorRaisesTheWarning() {
		HudPeer hud = HudPeer.bond();
		StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		hud.send(0x3B, 0x03, 0, 1, 0, 0, 1, 1, 0); // right front door and trunk open
		// Polls the latest dialog until it is the door warning or 100 rounds pass, since the frame
		// is handled on the app's threads.
		Dialog warning = ShadowDialog.getLatestDialog();
		for (int waited = 0; !(warning instanceof DoorOpenWarningView) && waited < 5000; waited += 50) {
			settle();
			warning = ShadowDialog.getLatestDialog();
		}
		assertTrue(warning instanceof DoorOpenWarningView && warning.isShowing());
		// Only the doors the report marks open are visible; the left front is closed here.
		assertEquals(View.INVISIBLE, warning.findViewById(R.id.door_left_front).getVisibility());
		assertEquals(View.VISIBLE, warning.findViewById(R.id.door_right_front).getVisibility());
		assertEquals(View.VISIBLE, warning.findViewById(R.id.door_trunk).getVisibility());
		warning.onBackPressed(); // the driver closes it
		assertFalse(warning.isShowing());
		// The test keeps the first dialog reference, so the app is expected to show that same
		// dialog again rather than a new one.
		hud.send(0x3B, 0x03, 0, 1, 0, 0, 0, 1, 0); // the right front door is still open
		for (int waited = 0; !warning.isShowing() && waited < 5000; waited += 50) {
			settle();
		}
		assertTrue("shown again after back", warning.isShowing());
		// The trunk was closed in this report, so its marker is hidden on the reshown dialog.
		assertEquals(View.INVISIBLE, warning.findViewById(R.id.door_trunk).getVisibility());
		hud.send(0x3B, 0x03, 0, 0, 0, 0, 0, 1, 0); // all closed
		// Waits up to 100 rounds for the dialog to hide once every door is reported closed.
		for (int waited = 0; warning.isShowing() && waited < 5000; waited += 50) {
			settle();
		}
		assertFalse(warning.isShowing());
	}
}
