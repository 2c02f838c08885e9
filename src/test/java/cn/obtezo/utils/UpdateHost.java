package cn.obtezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;


import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.backend.UpdateServer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in update server and back end (UpdateServer on 127.0.0.1, the
 * app's settings pointed at it) with a played HUD, each run as a new process, and plays the user
 * on the about page and in the app's dialogs. Also writes the firmware files a test publishes.
 */
public final class UpdateHost {

	public final UpdateServer server;
	public HudPeer hud;
	public Activity home;
	/**
	 * Field initializers run before the constructor body, so these hold the values from before
	 * this host overwrote them.
	 */
	private final String formerUpgradeServer = System.getProperty("cn.obtezo.upgrade.server");
	private final String formerBackEnd = System.getProperty("cn.obtezo.backend.server");

	public UpdateHost() throws Exception {
		// The new process comes first, and the server properties are set before start() launches
		// the app that reads them.
		AppHost.newProcess();
		server = new UpdateServer();
		System.setProperty("cn.obtezo.upgrade.server", server.url());
		System.setProperty("cn.obtezo.backend.server", server.url());
		// Mounted external storage gives the app somewhere to put its downloads and firmware.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the app with the HUD bonded. */
	public UpdateHost start() {
		// The HUD is bonded before the app starts, so the app finds it when it starts.
		hud = HudPeer.bond();
		home = StartApp.start();
		return this;
	}

	public void stop() {
		server.stop();
		restore("cn.obtezo.upgrade.server", formerUpgradeServer);
		restore("cn.obtezo.backend.server", formerBackEnd);
	}

	private static void restore(String key, String value) {
		// A property that was absent before is removed again rather than left set.
		if (value == null) System.clearProperty(key);
		else System.setProperty(key, value);
	}

	/** A file in the phone's external storage, where the app keeps the MCU firmware. */
	public static File sdcard(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** Opens the settings page, then its "about" entry; returns the activity showing the about page. */
	public Activity openAbout() {
		ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_GENERAL);
		Activity settings = AppHost.nextActivity(5000);
		settings.findViewById(cn.obtezo.changanhud.R.id.setting_about_us).performClick();
		// Lets the about page appear before the caller reads or clicks it.
		AppHost.pass(200);
		return settings;
	}

	public static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A missing view reads as "", not as a failure.
		return view == null ? "" : view.getText().toString();
	}

	/** Waits for an app dialog with the title and presses its positive button; false if none came. */
	public static boolean confirm(String title, long millis) {
		return until(() -> {
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest dialog is checked. A null title reads as "null" and never matches.
			if (dialog == null || !dialog.isShowing() || !title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return false;
			}
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			return true;
		}, millis);
	}

	/** Lets the app run until the condition holds; false if it did not within the (wall-clock) time. */
	public static boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested at least once, even with no time given.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			AppHost.pass(20);
			try {
				Thread.sleep(20); // the app's worker threads run in real time
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time had run out.
				return false;
			}
		}
		return true;
	}

	/** A firmware image of size bytes holding "#SW_MODULE#" magic and "#SW_DATE#" version. */
	public static byte[] firmware(String magic, int version, int size) {
		byte[] bin = new byte[size];
		// The patterned fill keeps the image from being all zero. The tags sit at offset 16, so
		// size must cover 16 plus their length.
		for (int i = 0; i < size; i++) bin[i] = (byte) (i * 7 + 3);
		byte[] tags = ("#SW_MODULE#" + magic + "#SW_DATE#" + version).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(tags, 0, bin, 16, tags.length);
		return bin;
	}

	/** The image as an Intel-HEX file of 16-byte data records from flash address 0x08004000. */
	public static File writeHex(File file, byte[] bin) throws IOException {
		// An extended-address record for the upper half 0x0800. Its checksum is 256 − (02+04+08) =
		// 0xF2.
		StringBuilder hex = new StringBuilder(":020000040800F2\r\n");
		for (int off = 0; off < bin.length; off += 16) {
			int len = Math.min(16, bin.length - off);
			// Addresses are 16-bit from 0x4000, so the image must stay within 0xC000 (49,152)
			// bytes.
			int addr = 0x4000 + off;
			// The sum covers length, both address bytes, type 00 and the data. The checksum is its
			// two's complement, for example a sum of 0x150 gives 0xB0.
			int sum = len + (addr >> 8) + (addr & 0xFF);
			hex.append(String.format(":%02X%04X00", len, addr));
			for (int i = 0; i < len; i++) {
				hex.append(String.format("%02X", bin[off + i] & 0xFF));
				sum += bin[off + i] & 0xFF;
			}
			hex.append(String.format("%02X\r\n", (256 - (sum & 0xFF)) & 0xFF));
		}
		// The end-of-file record.
		hex.append(":00000001FF\r\n");
		return write(file, hex.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** A pak file: 8 header bytes, the version little-endian, then size bytes of image. */
	public static File writePak(File file, int version, int size) throws IOException {
		ByteArrayOutputStream pak = new ByteArrayOutputStream();
		pak.write("PAKHUD01".getBytes(StandardCharsets.US_ASCII));
		// Little-endian, for example 0x01020304 is written 04 03 02 01.
		pak.write(new byte[] { (byte) version, (byte) (version >> 8), (byte) (version >> 16), (byte) (version >> 24) });
		// write(int) keeps only the low 8 bits of each value.
		for (int i = 0; i < size; i++) pak.write(i * 13 + 1);
		return write(file, pak.toByteArray());
	}

	public static File write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	/** As a new process would: the former run's links closed, its singletons dropped. */
}
