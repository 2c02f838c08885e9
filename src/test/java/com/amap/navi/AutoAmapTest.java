/*
 * Sends the car navigation app's guidance broadcasts to the running app and checks the frames a
 * bonded HUD then gets. Once the link is up, a state broadcast and one guidance broadcast must
 * yield the running flag, the turn frame, the remaining distance and the next road's name. A
 * second state broadcast must then turn the running flag off.
 */
package com.amap.navi;

import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.HudPeer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** J29: the guidance broadcasts of the AMap Auto car app, relayed to the HUD (AutoAmapReceiver). */
@RunWith(RobolectricTestRunner.class)
public class AutoAmapTest {

	/**
	 * Extras come as name/value pairs: Integer values go in as int extras, and every other value
	 * is cast to String.
	 */
	private static void broadcast(int type, Object... extras) {
		Intent intent = new Intent("AUTONAVI_STANDARD_BROADCAST_SEND");
		intent.putExtra("KEY_TYPE", type);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	@Test
	public void guidanceBroadcastsReachTheHud() {
		HudPeer hud = HudPeer.bond();
		NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		assertTrue("linked", NaviTry.sent(hud, HudPeer.command(0x30, 0x01)));

		broadcast(10019, "EXTRA_STATE", 8);
		broadcast(10001, "ICON", 2, "SEG_REMAIN_DIS", 300, "ROUTE_REMAIN_DIS", 5000, "NEXT_ROAD_NAME", "中山东一路");
		assertTrue("navigating", NaviTry.sent(hud, NaviTry.running(1)));
		// Bytes 0x2c, 1 are SEG_REMAIN_DIS 300 as little-endian 0x012c, and they follow ICON 2.
		assertArrayEquals(new byte[] { 0x31, 1, 2, 0x2c, 1, 0, 0 }, hud.await(HudPeer.command(0x31, 0x01), 3000));
		assertTrue("remaining", NaviTry.sent(hud, NaviTry.remaining(5000)));
		byte[] road = hud.await(HudPeer.command(0x31, 0x08), 3000);
		assertArrayEquals("中山东一路".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(road, 2, road.length));

		broadcast(10019, "EXTRA_STATE", 9);
		assertTrue("ended", NaviTry.sentAfter(hud, NaviTry.running(1), NaviTry.running(0)));
	}
}
