/*
 * Checks that a bonded HUD learns of an incoming call and can ask about it. A contact is stored
 * before the app starts, so the ringing number has a name. Ringing must bring the name frame
 * unasked, and requests 35 11 and 35 13 must get state 1 and that same name frame. Once the phone
 * is idle, 35 11 must get state 0.
 */
package cn.obtezo.phone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.communication.bluetooth.HudFrames;

/** J19, the HUD's side: the HUD asks for the call state and the caller's name and gets them. */
@RunWith(RobolectricTestRunner.class)
public class HudCallTest {
	/**
	 * One number is shared by the contact, the call state and the broadcast, because the
	 * phone-number lookup matches the stored number exactly.
	 */
	static final String NUMBER = "13900139000";

	@Test
	public void hudAsksForCallStateAndCallerName() throws Exception {
		PhoneBook.install();
		PhoneBook.addContact(1, "李四", "li si", NUMBER);
		HudPeer hud = HudPeer.bond();
		StartApp.start();
		assertNotNull("linked", hud.await(HudPeer.command(0x30, 0x01), 15000));

		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
		byte[] name = nameFrame("李四");
		assertNotNull("name told", hud.await(f -> Arrays.equals(f, name), 3000));

		// The frame count before the requests is handed to HudFrames.after, and the name frame
		// pushed on ringing came before it.
		int mark = hud.frames().size();
		hud.send(0x35, 0x11);
		assertNotNull("ringing", HudFrames.after(hud, mark, f -> Arrays.equals(f, new byte[] { 0x35, 0x10, 1 }), 3000));
		hud.send(0x35, 0x13);
		assertNotNull("name asked", HudFrames.after(hud, mark, f -> Arrays.equals(f, name), 3000));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		mark = hud.frames().size();
		hud.send(0x35, 0x11);
		assertNotNull("no call", HudFrames.after(hud, mark, f -> Arrays.equals(f, new byte[] { 0x35, 0x10, 0 }), 3000));
	}

	/** 35 12 len 00 name. */
	static byte[] nameFrame(String name) {
		byte[] text = name.getBytes(StandardCharsets.UTF_8);
		byte[] f = new byte[4 + text.length];
		f[0] = 0x35;
		f[1] = 0x12;
		// Byte 3 stays 0 from array creation, and the length takes one byte, so 李四, six UTF-8
		// bytes, gives a 10-byte frame.
		f[2] = (byte) text.length;
		System.arraycopy(text, 0, f, 4, text.length);
		return f;
	}
}
