/*
 * Checks that door and tyre alarms are spoken once per state and stay silent after two settings
 * taps. The test links a simulated HUD, waits for the app's link frame (0x30 0x01), then sends a
 * door report and a tyre report twice with the same values. The texts handed to the speech
 * synthesizer since a marked index must be the two alarms, each once. After tapping the doors and
 * tyre voice switches, a newly opened door and a newly low tyre must add nothing.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** The voice-alarm switches act where the car data is read: an alarm is spoken once, and only while on. */
@RunWith(RobolectricTestRunner.class)
public class CarAlarmTest {
	@Test
	public void alarmsAreSpokenOnceAndOnlyWhileSwitchedOn() {
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		// Speech from before this point is not counted, because spokenSince only looks at texts
		// added after this index.
		int before = SpeechSynthesizer.getSpokenTexts().size();
		hud.send(0x3B, 0x03, 0, 1, 0, 0, 0, 1, 0); // right front door opens
		hud.send(0x3D, 0x01, 0xF0, 0, 65, 0, 0xB4, 0, 66, 1, 0xF0, 0, 65, 0, 0xF0, 0, 65, 0);
		// Polls until two texts are spoken or 80 settle rounds pass, since the app speaks from its
		// own threads.
		for (int waited = 0; spokenSince(before).size() < 2 && waited < 8000; waited += 100) {
			settle();
		}
		// Repeating the unchanged state is what proves an alarm is not spoken again while its
		// cause lasts.
		hud.send(0x3B, 0x03, 0, 1, 0, 0, 0, 1, 0); // still open, still low
		hud.send(0x3D, 0x01, 0xF0, 0, 65, 0, 0xB4, 0, 66, 1, 0xF0, 0, 65, 0, 0xF0, 0, 65, 0);
		settleSpeech();
		// Order matters: the door alarm is expected before the tyre alarm, matching the order the
		// frames were sent.
		assertEquals("[右前门没有关, 右前轮欠压]", spokenSince(before).toString());

		Activity pages = tapTile(home, R.string.setting);
		tap(pages, R.id.setting_voice_alarm);
		tap(pages, R.id.doors_voice_on);
		tap(pages, R.id.tpms_voice_on);
		// Marks again, so only speech caused by the frames below is checked.
		before = SpeechSynthesizer.getSpokenTexts().size();
		hud.send(0x3B, 0x03, 1, 1, 0, 0, 0, 1, 0); // left front opens too
		hud.send(0x3D, 0x01, 0xB4, 0, 65, 1, 0xB4, 0, 66, 1, 0xF0, 0, 65, 0, 0xF0, 0, 65, 0);
		settleSpeech();
		// An empty list means neither the new open door nor the newly low front-left tyre was
		// spoken.
		assertEquals("[]", spokenSince(before).toString());
	}

	/**
	 * The extra three seconds of app time let a text that is still being spoken finish before the
	 * list is read.
	 */
	static void settleSpeech() {
		settle();
		AppHost.pass(3000); // a spoken text takes its time
	}

	/**
	 * Copies the tail from count into a new ArrayList rather than returning a subList view; a
	 * count larger than the list's size makes subList throw.
	 */
	static List<String> spokenSince(int count) {
		List<String> spoken = SpeechSynthesizer.getSpokenTexts();
		return new ArrayList<String>(spoken.subList(count, spoken.size()));
	}
}
