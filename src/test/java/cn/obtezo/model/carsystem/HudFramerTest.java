package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.communication.bluetooth.HudFrames;

/**
 * The byte stream from the HUD as CarModel cuts it into frames: a frame with a wrong sum is
 * dropped, a frame split over two reads and two frames in one read are each handled once.
 * Each frame asks for the top quarter of one glyph, so its answer tells which frames got through.
 */
@RunWith(RobolectricTestRunner.class)
public class HudFramerTest {
	HudPeer hud;

	@Test
	public void dropsBadFramesAndJoinsSplitOnes() throws Exception {
		hud = HudPeer.bond();
		StartApp.start();
		assertNotNull("linked", hud.await(HudPeer.command(0x30, 0x01), 15000));
		// Bytes written here reach the app as if read from the HUD's serial-port socket.
		OutputStream toApp = shadowOf(hud.device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();

		int mark = hud.frames().size();
		byte[] bad = ask("中");
		// The last byte is the sum; adding one makes the frame's sum wrong.
		bad[bad.length - 1]++;
		toApp.write(bad);
		byte[] split = ask("国");
		// Only the first 5 bytes, then a pause, so the app reads a partial frame on its own before
		// the rest arrives.
		toApp.write(split, 0, 5);
		toApp.flush();
		AppHost.pass(300);
		Thread.sleep(100);
		toApp.write(split, 5, split.length - 5);
		// Every ask frame is 10 bytes, so two of them back to back fill 20 bytes in one write.
		byte[] two = new byte[split.length * 2];
		System.arraycopy(ask("人"), 0, two, 0, split.length);
		System.arraycopy(ask("大"), 0, two, split.length, split.length);
		toApp.write(two);
		toApp.flush();

		for (String c : new String[] { "国", "人", "大" }) {
			assertNotNull(c, HudFrames.after(hud, mark, answer(c), 3000));
		}
		assertNull("wrong sum", HudFrames.after(hud, mark, answer("中"), 300));
		// Search again from just after the first answer to 国; a second match would mean the split
		// frame was handled twice.
		assertNull("answered once", HudFrames.after(hud, hud.frames().indexOf(
				HudFrames.after(hud, mark, answer("国"), 0)) + 1, answer("国"), 300));
	}

	/** FF 55 LEN 36 11 utf8 mask: the HUD lacks the top quarter of c. */
	static byte[] ask(String c) {
		// The character must be 3 UTF-8 bytes. LEN 6 counts bytes 3-8. The sum adds bytes 2-8, not
		// FF 55, and keeps the low 8 bits.
		byte[] u = c.getBytes(StandardCharsets.UTF_8);
		byte[] f = { (byte) 0xFF, 0x55, 6, 0x36, 0x11, u[0], u[1], u[2], 0x0E, 0 };
		int sum = 0;
		for (int i = 2; i < 9; i++) sum += f[i] & 0xFF;
		f[9] = (byte) sum;
		return f;
	}

	/**
	 * An answer is 14 bytes: 36 10, the 3 character bytes, quarter 0, then 8 glyph bytes.
	 */
	static java.util.function.Predicate<byte[]> answer(String c) {
		byte[] u = c.getBytes(StandardCharsets.UTF_8);
		return f -> f.length == 14 && f[0] == 0x36 && f[1] == 0x10 && Arrays.equals(Arrays.copyOfRange(f, 2, 5), u)
				&& f[5] == 0;
	}
}
