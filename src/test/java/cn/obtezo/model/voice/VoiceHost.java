package cn.obtezo.model.voice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.speech.VoiceInput;
import com.baidu.tts.client.SpeechSynthesizer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main process started for a voice test, with a HUD linked and the microphone allowed. A JVM
 * runs many tests one after another, a device one process: so the voice engine of a former test
 * is shut down as the process's end would, and the singletons it built are dropped first.
 */
final class VoiceHost {

	final Application app = RuntimeEnvironment.getApplication();
	final HudPeer hud;
	final Activity home;
	/**
	 * SpeechSynthesizer's list keeps texts from former tests in the JVM; spoken() counts from this
	 * point.
	 */
	private final int spokenBefore;

	private VoiceHost(Activity home, HudPeer hud) {
		this.home = home;
		this.hud = hud;
		this.spokenBefore = SpeechSynthesizer.getSpokenTexts().size();
	}

	/** Starts the app. */
	static VoiceHost start() throws Exception {
		// First, so this test does not reuse a former test's singletons or voice engine.
		endFormerProcess();
		Application app = RuntimeEnvironment.getApplication();
		// The microphone permission is in place before the app starts.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		// Waits for the 0x30 0x01 frame so the HUD link is up before the test goes on.
		hud.await(HudPeer.command(0x30, 0x01), 5000);
		return new VoiceHost(home, hud);
	}

	private static void endFormerProcess() {
		AppHost.newProcess();
		VoiceInput.clear();
	}

	/**
	 * Lets the app run for the given time of the wall clock: its worker threads, the recognizer's
	 * and the HUD link's run in real time, and the main looper's clock keeps up with them.
	 */
	void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			// Each 20 ms of real sleep moves the main looper's clock by 20 ms too.
			AppHost.pass(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until the condition holds; false if it did not within the time. */
	boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Checked before any wait, so a condition that already holds returns at once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			settle(20);
		}
		return true;
	}

	/** The mic button of the home screen; returns the voice dialog once it shows. */
	Dialog tapMic() throws InterruptedException {
		home.findViewById(R.id.home_start_voice).performClick();
		settle(300);
		return ShadowDialog.getLatestDialog();
	}

	/** The texts spoken since the start. */
	List<String> spoken() {
		List<String> all = SpeechSynthesizer.getSpokenTexts();
		// A view from spokenBefore on, so texts spoken by earlier tests are left out.
		return all.subList(spokenBefore, all.size());
	}

	boolean spokenNow(String text, long millis) throws InterruptedException {
		return until(() -> spoken().contains(text), millis);
	}

	static String heard(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.txtResult)).getText().toString();
	}

	/** A frame [CMD, data...] the HUD got, which starts with these bytes; null if none within the time. */
	byte[] frame(long millis, int... start) throws InterruptedException {
		// The empty text matches any frame.
		return frame(millis, "", start);
	}

	/** The same, for a frame whose bytes also hold this text (UTF-8). */
	byte[] frame(long millis, String text, int... start) throws InterruptedException {
		// A one-slot array, since the lambda cannot assign a local.
		byte[][] found = new byte[1][];
		until(() -> (found[0] = firstFrame(text, start)) != null, millis);
		return found[0];
	}

	private byte[] firstFrame(String text, int... start) {
		for (byte[] frame : hud.frames()) {
			// Compares the leading bytes only; bytes() turns values above 127 into signed bytes.
			if (frame.length >= start.length && Arrays.equals(Arrays.copyOf(frame, start.length), bytes(start))
					&& new String(frame, StandardCharsets.UTF_8).contains(text)) {
				return frame;
			}
		}
		return null;
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low 8 bits: 0xAB becomes -85.
			b[i] = (byte) values[i];
		}
		return b;
	}

	/** The next screen of this app that was started, created and resumed; null if none within the time. */
	Activity nextScreen(long millis) throws InterruptedException {
		// Peeks without taking the intent off the list.
		until(() -> shadowOf(app).peekNextStartedActivity() != null, millis);
		return AppHost.nextActivity(0);
	}

	/** The next activity the app started, whichever app it belongs to; null if none within the time. */
	Intent nextStarted(long millis) throws InterruptedException {
		Intent[] next = new Intent[1];
		// Takes the intent off the list, so each call returns a later one.
		until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		return next[0];
	}
}
