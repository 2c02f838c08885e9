/*
 * Checks that the speaker chosen on the navigation settings page decides how a spoken prompt is
 * voiced. speakerPage walks from the home screen's settings tile to the speaker page, settling
 * after each click. level reads an option's image level, which is 1 for the chosen speaker and 0
 * for the others. With the normal male speaker chosen, the go-home prompt must appear in the
 * synthesizer's log under speaker 1. With the classic speaker, it must reach the platform
 * TextToSpeech instead of the synthesizer.
 */
package cn.obtezo.model.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import cn.obtezo.changanhud.R;
import cn.obtezo.myview.MyShortcut;

import static org.robolectric.Shadows.shadowOf;

/**
 * J33: the speaker chosen on the settings page is the voice the navigation text is spoken in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {

	/** Home, the settings tile, navigation settings, the speaker page. */
	static Activity speakerPage(VoiceHost host) throws Exception {
		tile(host.home.getWindow().getDecorView(), "settings").performClick();
		Activity page = host.nextScreen(3000);
		page.findViewById(R.id.setting_menu_navi).performClick();
		host.settle(100);
		page.findViewById(R.id.set_tts_speaker).performClick();
		host.settle(100);
		return page;
	}

	/**
	 * Searches the view tree depth first for the first shortcut tile whose app name matches. It
	 * returns null if there is none, and tiles without app info are skipped.
	 */
	static MyShortcut tile(View view, String app) {
		if (view instanceof MyShortcut && ((MyShortcut) view).getAppInfo() != null
				&& app.equals(((MyShortcut) view).getAppInfo().appName)) {
			return (MyShortcut) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MyShortcut found = tile(((ViewGroup) view).getChildAt(i), app);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static int level(Activity page, int id) {
		return ((ImageView) page.findViewById(id)).getDrawable().getLevel();
	}

	/** The navigation text the Baidu engine spoke, with the speaker it used. */
	static boolean spokenBy(String speaker, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			// Only the end of the message is matched, so any prefix on the log line is ignored. If
			// there are no logs for the tag, the result is false.
			if (item.msg.endsWith("speaker " + speaker + ": " + text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chosenSpeakerSpeaksTheNavigationText() throws Exception {
		VoiceHost host = VoiceHost.start();
		Activity page = speakerPage(host);
		assertEquals(1, level(page, R.id.speaker_normal_woman));
		page.findViewById(R.id.speaker_normal_man).performClick();
		host.settle(100);
		assertEquals(1, level(page, R.id.speaker_normal_man));
		assertEquals(0, level(page, R.id.speaker_normal_woman));

		// with no home address set, "go home" tells the user to set one
		host.home.findViewById(R.id.home_go_home).performClick();
		assertTrue(host.spokenNow("设置家的地址", 3000));
		assertTrue(spokenBy("1", "设置家的地址"));
	}

	@Test
	public void classicSpeakerSpeaksThroughTheSystemVoice() throws Exception {
		VoiceHost host = VoiceHost.start();
		Activity page = speakerPage(host);
		page.findViewById(R.id.speaker_classic).performClick();
		host.settle(100);
		assertEquals(1, level(page, R.id.speaker_classic));
		assertEquals(0, level(page, R.id.speaker_normal_woman));

		host.home.findViewById(R.id.home_go_home).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotNull(tts);
		// the system's speech engine reports it is ready
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("设置家的地址", shadowOf(tts).getLastSpokenText());
		host.settle(500);
		// Half a second later, the synthesizer must still not have spoken the prompt since this
		// host started.
		assertFalse(host.spoken().contains("设置家的地址"));
	}
}
