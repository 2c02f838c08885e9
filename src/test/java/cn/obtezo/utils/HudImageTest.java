/*
 * This test sends a junction image to a bonded HUD peer and checks how it arrives. The peer first
 * answers the size request with 200 by 120, then reads the info frame for the image's id, size and
 * MD5. It then pulls every piece in one request and rebuilds the data, which must match the digest
 * and decode at 200 by 120. After that it checks the hide frame. Last, it answers with a trailing
 * format byte and sends images until one's id byte is above 127, then checks that piece begins
 * with the PNG signature.
 */
package cn.obtezo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.communication.bluetooth.HudFrames;

/**
 * J20: a junction image, as the Baidu client hands it over, reaches the HUD at the HUD's size:
 * the HUD reports its size, gets the image's info with its MD5 digest, pulls the data piece by
 * piece and is told to show it, later to hide it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HudImageTest {
	/**
	 * This is the piece length the test asks for, so a 1050-byte image needs (1050 + 199) / 200 =
	 * 6 pieces, the last holding 50 bytes.
	 */
	static final int PIECE = 200;

	@Test
	public void junctionImageIsPulledByTheHudAndChecksWithItsDigest() throws Exception {
		HudPeer hud = HudPeer.bond();
		StartApp.start();
		assertNotNull("linked", hud.await(HudPeer.command(0x30, 0x01), 15000));

		Bitmap junction = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(junction);
		canvas.drawColor(Color.DKGRAY);
		Paint arrow = new Paint();
		arrow.setColor(Color.WHITE);
		canvas.drawRect(180, 40, 220, 240, arrow);
		// The frame count taken before each step lets HudFrames.after skip frames that were sent
		// earlier.
		int mark = hud.frames().size();
		ImageSender.getInstance().sendImage(junction);
		assertNotNull("size asked", HudFrames.after(hud, mark, f -> Arrays.equals(f, new byte[] { 0x34, 0x08, 0x00 }), 3000));

		// Width and height go as two-byte little-endian values: 200, 0 is 200 and 120, 0 is 120.
		hud.send(0x34, 0x08, 0x00, 200, 0, 120, 0); // the HUD shows 200 x 120
		byte[] info = HudFrames.after(hud, mark, HudPeer.command(0x34, 0x10), 5000);
		assertNotNull("image info", info);
		// The id is kept as a signed byte, which matches how later frames compare f[3] with it.
		int id = info[3];
		// The drawn bitmap is 400 by 240, so these sizes show the app scaled it down to what the
		// HUD reported.
		assertEquals("width", 200, le(info, 5, 2));
		assertEquals("height", 120, le(info, 7, 2));
		int size = le(info, 9, 4);
		byte[] md5 = Arrays.copyOfRange(info, 13, 29);
		assertNotNull("shown", HudFrames.after(hud, mark,
				f -> Arrays.equals(f, new byte[] { 0x34, 0x20, 0x00, (byte) id, 0x01 }), 3000));

		// the HUD pulls all pieces in one request
		int count = (size + PIECE - 1) / PIECE;
		mark = hud.frames().size();
		hud.send(0x34, 0x11, 0x00, id, 0, 0, count, 0, PIECE, 0);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			// The loop variable is copied into index because the lambda needs a variable that does
			// not change.
			int index = i;
			// A piece is matched by its id at byte 3 and its two-byte index at bytes 4 and 5; its
			// data starts at byte 6.
			byte[] piece = HudFrames.after(hud, mark, f -> HudPeer.command(0x34, 0x11).test(f) && f[3] == id
					&& le(f, 4, 2) == index, 5000);
			assertNotNull("piece " + i, piece);
			image.write(piece, 6, piece.length - 6);
		}
		byte[] data = image.toByteArray();
		assertEquals(size, data.length);
		assertArrayEquals("MD5", md5, MessageDigest.getInstance("MD5").digest(data));
		Bitmap got = BitmapFactory.decodeByteArray(data, 0, data.length);
		assertEquals(200, got.getWidth());
		assertEquals(120, got.getHeight());

		mark = hud.frames().size();
		ImageSender.getInstance().hideCross();
		assertNotNull("hidden", HudFrames.after(hud, mark,
				f -> Arrays.equals(f, new byte[] { 0x34, 0x20, 0x00, (byte) id, 0x00 }), 3000));

		// a HUD that names PNG gets PNG, also for images whose id byte is past 127
		mark = hud.frames().size();
		// The extra trailing 0 byte in the size reply is what makes the app pick PNG, which shows
		// as 0 in byte 4 of the info frame.
		hud.send(0x34, 0x08, 0x00, 200, 0, 120, 0, 0);
		byte[] latest = HudFrames.after(hud, mark, HudPeer.command(0x34, 0x10), 5000);
		assertEquals("PNG", 0, latest[4]);
		// Each new send gets a fresh id, and the loop stops once the id byte reads negative, which
		// means an id of 128 or more.
		while (latest[3] >= 0) {
			mark = hud.frames().size();
			ImageSender.getInstance().sendImage(junction);
			latest = HudFrames.after(hud, mark, HudPeer.command(0x34, 0x10), 5000);
			assertNotNull(latest);
		}
		byte late = latest[3];
		mark = hud.frames().size();
		hud.send(0x34, 0x11, 0x00, late, 0, 0, 1, 0, PIECE, 0);
		byte[] piece = HudFrames.after(hud, mark, f -> HudPeer.command(0x34, 0x11).test(f) && f[3] == late, 5000);
		assertNotNull("piece of image " + late, piece);
		// The first four data bytes must be the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOfRange(piece, 6, 10));
	}

	/**
	 * This reads len bytes, last byte first, so the bytes C8 00 give 200.
	 */
	static int le(byte[] f, int pos, int len) {
		int v = 0;
		for (int i = len - 1; i >= 0; i--) v = v << 8 | (f[pos + i] & 0xFF);
		return v;
	}
}
