/*
 * Checks the frames the app sends so the HUD follows the app. Each step records the current frame
 * count as a mark, acts on a view, and expects an exact frame after that mark. Opening the meter
 * and condition tiles must switch the HUD's page. The HUD settings pages must send the
 * open-settings, menu-up and screen-up frames. A spoken command must turn the HUD's rpm display
 * off. The meter, condition and settings pages are all found on the one activity opened by the
 * first tile.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.speech.VoiceInput;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.HudFrames;
import cn.obtezo.myview.MyShortcut;

/** J16: the HUD follows the app's pages; the HUD settings pages and the voice move the HUD. */
@RunWith(RobolectricTestRunner.class)
public class HudPageTest {
	HudPeer hud;

	@Test
	public void hudFollowsThePagesAndTheHudSettings() {
		// Voice input needs audio permission, so it is granted before the app starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull("linked", hud.await(HudPeer.command(0x30, 0x01), 15000));

		// Only frames after this index count, so frames sent during start-up cannot satisfy an
		// expectation.
		int mark = hud.frames().size();
		// Tiles are found by their app info's name, not by the visible label.
		tile(home, "meter").performClick();
		// The settings views later on are looked up on this activity, so the following tiles must
		// switch pages inside it.
		Activity pages = AppHost.nextActivity(3000);
		expect(mark, 0x32, 0x04, 0x00); // meter page
		mark = hud.frames().size();
		tile(home, "condition").performClick();
		expect(mark, 0x32, 0x04, 0x01); // car condition page

		tile(home, "settings").performClick();
		// Gives the settings page time to appear before its views are clicked.
		AppHost.pass(300);
		mark = hud.frames().size();
		pages.findViewById(R.id.setting_hud).performClick();
		expect(mark, 0x32, 0x01, 0x04); // the HUD opens its settings
		AppHost.pass(300);
		mark = hud.frames().size();
		pages.findViewById(R.id.hud_set_inc).performClick();
		expect(mark, 0x32, 0x05, 0x01); // menu key up
		// Returns from the HUD settings before opening the screen settings; the pauses let each
		// page come up.
		pages.findViewById(R.id.hud_set_back).performClick();
		AppHost.pass(300);
		pages.findViewById(R.id.setting_hud_screen).performClick();
		AppHost.pass(300);
		mark = hud.frames().size();
		pages.findViewById(R.id.hud_set_screen_up).performClick();
		expect(mark, 0x32, 0x03, 0x01); // screen one step up

		// the HUD's own settings by voice
		mark = hud.frames().size();
		// Starts voice input from the home screen; the phrase below is then delivered as what the
		// user said.
		home.findViewById(R.id.home_start_voice).performClick();
		VoiceInput.say("关闭转速");
		expect(mark, 0x32, 0x02, 0x01, 0x00); // rpm off
	}

	/** A frame [cmd, data...] comes after the mark. */
	void expect(int mark, int cmd, int... data) {
		byte[] want = new byte[data.length + 1];
		want[0] = (byte) cmd;
		for (int i = 0; i < data.length; i++) want[i + 1] = (byte) data[i];
		assertNotNull(Arrays.toString(want), HudFrames.after(hud, mark, f -> Arrays.equals(f, want), 5000));
	}

	/**
	 * Depth-first search; shortcuts without app info are skipped, and the first match in pre-order
	 * wins.
	 */
	static MyShortcut tile(View view, String name) {
		if (view instanceof MyShortcut && ((MyShortcut) view).getAppInfo() != null
				&& name.equals(((MyShortcut) view).getAppInfo().appName)) {
			return (MyShortcut) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MyShortcut found = tile(((ViewGroup) view).getChildAt(i), name);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Searches the whole window and fails the test, naming the tile, when none matches.
	 */
	static MyShortcut tile(Activity activity, String name) {
		MyShortcut found = tile(activity.getWindow().getDecorView(), name);
		assertNotNull(name + " tile", found);
		return found;
	}
}
