/*
 * Starts the app in a fresh process with a bonded HUD and waits for its 30 01 frame. It then
 * drives the telephony shadow through ringing, off-hook and idle, and sends an outgoing-call
 * broadcast. Each 35 10 frame the HUD receives carries a state in its third byte. The test expects
 * exactly 1, 3, 0, 2, in that order.
 */
package cn.obtezo.phone;

import cn.obtezo.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;

/** J19, the phone's side: PhoneModel follows the call state (its listener) and tells the HUD each change. */
@RunWith(RobolectricTestRunner.class)
public class CallStateTest {

	@Test
	public void followsRingingInCallIdleAndOutgoing() throws Exception {
		AppHost.newProcess();
		HudPeer hud = HudPeer.bond();
		StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));

		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The state is set on the shadow before the broadcast, so anything that reads the call
		// state during the broadcast sees ringing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		assertNotNull("ringing", hud.await(HudPeer.command(0x35, 0x10), 3000));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "13800138000"));
		// The wait's result is not checked here; if fewer than four states arrived, the next
		// assertion fails and shows the list it got.
		hud.await(f -> states(hud).size() >= 4, 3000);

		assertEquals("ringing, in call, idle, outgoing", Arrays.asList(1, 3, 0, 2), states(hud));
	}

	private static List<Integer> states(HudPeer hud) {
		return hud.frames().stream().filter(HudPeer.command(0x35, 0x10)).map(f -> (int) f[2]).collect(Collectors.toList());
	}
}
