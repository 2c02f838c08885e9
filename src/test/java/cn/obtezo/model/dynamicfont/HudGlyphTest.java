package cn.obtezo.model.dynamicfont;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.HudFrames;

/** J18: the HUD asks for the Chinese glyphs it lacks and gets them from the 16x16 font. */
@RunWith(RobolectricTestRunner.class)
public class HudGlyphTest {
	HudPeer hud;

	@Test
	public void answersGlyphRequestsByQuarterAndBySlot() throws Exception {
		hud = HudPeer.bond();
		StartApp.start();
		assertNotNull("linked", hud.await(HudPeer.command(0x30, 0x01), 15000));

		// 中: the HUD holds quarters 0 and 2 (mask 0101) and gets rows 4-7 and 12-15
		int mark = hud.frames().size();
		// For each quarter missing from the mask, the answer is 36 10, the character, the quarter,
		// and 8 bytes. At 2 bytes per 16-pixel row, quarter 1 covers bytes 8-15, which are rows
		// 4-7.
		hud.send(0x36, unsigned(concat(new byte[] { 0x11 }, utf8("中"), new byte[] { 0x05 })));
		for (int quarter : new int[] { 1, 3 }) {
			byte[] want = concat(new byte[] { 0x36, 0x10 }, utf8("中"), new byte[] { (byte) quarter },
					Arrays.copyOfRange(glyph("中"), quarter * 8, quarter * 8 + 8));
			assertNotNull("quarter " + quarter, HudFrames.after(hud, mark, f -> Arrays.equals(f, want), 3000));
		}
		// Quarters the mask says the HUD holds must get no answer within 500 ms.
		assertNull("quarters the HUD has", HudFrames.after(hud, mark,
				f -> HudPeer.command(0x36, 0x10).test(f) && (f[5] == 0 || f[5] == 2), 500));

		// 国 and 路 into the HUD's slots 5 and 6, whole
		mark = hud.frames().size();
		// In the slot form each character is followed by 00 and its slot. The answer is 36 11, the
		// slot, and all 32 glyph bytes.
		hud.send(0x36, unsigned(concat(new byte[] { 0x11 }, utf8("国"), new byte[] { 0x00, 0x05 }, utf8("路"),
				new byte[] { 0x00, 0x06 })));
		byte[] guo = concat(new byte[] { 0x36, 0x11, 0x05 }, glyph("国"));
		byte[] lu = concat(new byte[] { 0x36, 0x11, 0x06 }, glyph("路"));
		assertNotNull("slot 5", HudFrames.after(hud, mark, f -> Arrays.equals(f, guo), 3000));
		assertNotNull("slot 6", HudFrames.after(hud, mark, f -> Arrays.equals(f, lu), 3000));

		// a full-width comma has no glyph in the font; 国 after it still goes into slot 7
		mark = hud.frames().size();
		// Both entries name slot 7. The comma gets no answer, and 国 must still arrive.
		hud.send(0x36, unsigned(concat(new byte[] { 0x11 }, utf8("，"), new byte[] { 0x00, 0x07 }, utf8("国"),
				new byte[] { 0x00, 0x07 })));
		byte[] guo7 = concat(new byte[] { 0x36, 0x11, 0x07 }, glyph("国"));
		assertNotNull("slot 7", HudFrames.after(hud, mark, f -> Arrays.equals(f, guo7), 3000));
	}

	/**
	 * HudPeer.send takes ints; masking keeps bytes above 0x7F from turning negative.
	 */
	static int[] unsigned(byte[] b) {
		int[] u = new int[b.length];
		for (int i = 0; i < b.length; i++) u[i] = b[i] & 0xFF;
		return u;
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) n += p.length;
		byte[] all = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return all;
	}

	/** The 32 bytes of a level-1/2 hanzi in the font: GB2312 rows from 0xB0, 94 a row. */
	static byte[] glyph(String c) throws Exception {
		byte[] gb = c.getBytes(Charset.forName("GB2312"));
		// Row from the first byte minus 0xB0, column from the second minus 0xA1, 32 bytes per
		// glyph: B1 A2 gives (1 * 94 + 1) * 32 = 3040.
		int offset = (((gb[0] & 0xFF) - 0xB0) * 94 + (gb[1] & 0xFF) - 0xA1) * 32;
		byte[] glyph = new byte[32];
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.dzks1516)) {
			DataInputStream data = new DataInputStream(in);
			data.skipBytes(offset);
			data.readFully(glyph);
		}
		return glyph;
	}
}
