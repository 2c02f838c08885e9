package cn.obtezo.model.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amap.navi.NaviModel;
import com.amap.navi.RoutePlanActivity;
import com.amap.navi.SimpleNaviActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.HudFrames;
import cn.obtezo.entity.ShortPOI;

/**
 * J17: an emulated AMap navigation in the app reaches the HUD. The route runs 400 m east, turns
 * left at a pass point and ends 150 m north; the AMap stand-in puts a 60 km/h camera halfway
 * along the first step and three lanes before the turn.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviGuidanceTest {
	HudPeer hud;

	@Test
	public void emulatedNavigationIsGuidedOnTheHud() {
		hud = HudPeer.bond();
		Activity home = StartApp.start();
		// Waits up to 15 s for this frame; null means the link never came up.
		assertNotNull("linked", hud.await(HudPeer.command(0x30, 0x01), 15000));

		NaviModel navi = NaviModel.getInstance();
		navi.setStartPoint(poi("起点", 39.9, 116.4));
		navi.setPassPoint(poi("途经", 39.9, 116.404684));
		navi.setDisplayPassPoint();
		// 0.004684° of longitude at latitude 39.9 is about 400 m (111320 m × cos 39.9° ×
		// 0.004684), and 0.001349° of latitude is about 150 m.
		navi.setEndPoint(poi("终点", 39.901349, 116.404684));
		navi.calculateRoute(home);
		Activity plan = AppHost.nextActivity(3000);
		assertTrue(plan instanceof RoutePlanActivity);
		// Every search below starts after this index, skipping frames sent before the navigation.
		int mark = hud.frames().size();
		plan.findViewById(R.id.emulator_navi).performClick();
		assertTrue(AppHost.nextActivity(3000) instanceof SimpleNaviActivity);

		// the navigating flag: on with the guidance; off with the arrival, its new value at once
		assertNotNull("navigating", HudFrames.after(hud, mark, f -> Arrays.equals(f, new byte[] { 0x31, 0x07, 0x01 }), 3000));
		// A four-byte value of 0 at byte 2 marks arrival. The emulated drive gets up to 30 s.
		byte[] arrived = HudFrames.after(hud, mark, f -> is(f, 0x02) && le(f, 2, 4) == 0, 30000);
		assertNotNull("arrived", arrived);
		List<byte[]> frames = hud.frames();
		int end = indexOf(frames, arrived);
		assertFrame(first(end, 0x07), 0x31, 0x07, 0x00);

		byte[] guided = first(mark, 0x01);
		assertEquals("turn left", 2, guided[2]);
		// The first step is 400 m, so the first distance lies in (300, 400].
		assertTrue("metres to the turn", le(guided, 3, 4) > 300 && le(guided, 3, 4) <= 400);
		// 400 m plus 150 m gives a route of about 550 m.
		assertTrue("route length", le(first(mark, 0x02), 2, 4) > 500);
		// the camera: its limit, its distance counting down, then both taken down once passed
		int limit = indexOf(frames, first(mark, 0x03));
		// The first 03 frame carries 60 in byte 4, and the next one sets it to 0.
		assertFrame(frames.get(limit), 0x31, 0x03, 0x00, 0x00, 60);
		assertFrame(first(limit + 1, 0x03), 0x31, 0x03, 0x00, 0x00, 0x00);
		int cameras = 0;
		int last = Integer.MAX_VALUE;
		byte[] camera = first(mark, 0x04);
		// Walks the 04 frames while byte 4 is 1, each next one searched after the current one's
		// index.
		for (int i = indexOf(frames, camera); camera[4] == 1; camera = first(++i, 0x04), i = indexOf(frames, camera)) {
			assertTrue("camera nearer", le(camera, 2, 2) < last && camera[5] == 0);
			last = le(camera, 2, 2);
			cameras++;
		}
		// More than two readings are needed, the last within 50 of the camera.
		assertTrue("camera distances", cameras > 2 && last <= 50);
		assertFrame(camera, 0x31, 0x04, 0x00, 0x00, 0x00, 0x00);
		// the lanes before the turn, the left one recommended, then taken down with the turn
		int lanes = indexOf(frames, first(mark, 0x05));
		assertFrame(frames.get(lanes), 0x31, 0x05, 3, 1, 0, 0);
		assertFrame(first(mark, 0x06), 0x31, 0x06, 3, 1, 1, 0, 0xFF, 3, 0xFF);
		int turned = indexOf(frames, first(lanes + 1, 0x05));
		assertFrame(frames.get(turned), 0x31, 0x05, 0x00);
		assertFrame(first(turned, 0x06), 0x31, 0x06, 0x00);
		// the next road: the pass point (as the stand-in names it), after the turn the end
		assertEquals("途经点1", text(first(mark, 0x08)));
		assertEquals("终点", text(first(turned, 0x08)));
		assertEquals("destination", 15, first(turned, 0x01)[2]);
	}

	static ShortPOI poi(String title, double latitude, double longitude) {
		ShortPOI poi = new ShortPOI();
		poi.title = title;
		poi.latitude = latitude;
		poi.longitude = longitude;
		return poi;
	}

	/** The first navigation frame 31 sub after the first `from` frames, waiting while none came. */
	byte[] first(int from, int sub) {
		byte[] frame = HudFrames.after(hud, from, f -> is(f, sub), 3000);
		assertNotNull(String.format("31 %02X", sub), frame);
		return frame;
	}

	/**
	 * Byte 0 must be 0x31 and byte 1 the wanted sub.
	 */
	static boolean is(byte[] f, int sub) {
		return (f[0] & 0xFF) == 0x31 && f.length > 1 && f[1] == sub;
	}

	/**
	 * Little-endian: the bytes 0x90, 0x01, 0x00, 0x00 at pos give 0x0190, which is 400.
	 */
	static int le(byte[] f, int pos, int len) {
		int v = 0;
		for (int i = len - 1; i >= 0; i--) v = v << 8 | (f[pos + i] & 0xFF);
		return v;
	}

	/**
	 * Bytes from index 2 on are read as UTF-8.
	 */
	static String text(byte[] f) {
		return new String(f, 2, f.length - 2, StandardCharsets.UTF_8);
	}

	/**
	 * Matches by identity, not content, so the index is of that very array; -1 when it is not in
	 * the list.
	 */
	static int indexOf(List<byte[]> frames, byte[] frame) {
		for (int i = 0; i < frames.size(); i++) {
			if (frames.get(i) == frame) return i;
		}
		return -1;
	}

	/**
	 * Compared as strings of signed bytes, so 0xFF becomes -1 on both sides and values over 127
	 * still match.
	 */
	static void assertFrame(byte[] frame, int... want) {
		byte[] bytes = new byte[want.length];
		for (int i = 0; i < want.length; i++) bytes[i] = (byte) want[i];
		assertEquals(Arrays.toString(bytes), Arrays.toString(frame));
	}
}
