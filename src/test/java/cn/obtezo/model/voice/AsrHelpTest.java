/*
 * Drives the voice dialog's help path from start to end. It starts the app with a HUD linked, taps
 * the mic and presses the dialog's setting button, which must close the dialog and open the help
 * screen. There, two clicks on the navigation header must show and then hide its examples, with
 * the arrow's drawable level going 1 and back to 0. The back button must then finish the screen.
 */
package cn.obtezo.model.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.AsrSettingActivity;
import cn.obtezo.changanhud.R;

/** J32: the voice dialog's help button opens the voice command help, whose sections open and close. */
@RunWith(RobolectricTestRunner.class)
public class AsrHelpTest {

	@Test
	public void helpButtonOpensTheCommandHelp() throws Exception {
		VoiceHost host = VoiceHost.start();
		Dialog dialog = host.tapMic();
		dialog.findViewById(R.id.setting).performClick();
		assertFalse(dialog.isShowing());

		Activity help = host.nextScreen(3000);
		assertTrue(help instanceof AsrSettingActivity);
		View examples = help.findViewById(R.id.voice_set_nai_chil);
		ImageView arrow = (ImageView) help.findViewById(R.id.img_setting_navi);
		assertEquals(View.GONE, examples.getVisibility());

		help.findViewById(R.id.voice_set_navi).performClick();
		// settle runs real time and the main looper together, so the click's effect lands before
		// the visibility check.
		host.settle(100);
		assertEquals(View.VISIBLE, examples.getVisibility());
		assertEquals(1, arrow.getDrawable().getLevel());

		help.findViewById(R.id.voice_set_navi).performClick();
		host.settle(100);
		assertEquals(View.GONE, examples.getVisibility());
		assertEquals(0, arrow.getDrawable().getLevel());

		help.findViewById(R.id.asr_setting_back).performClick();
		assertTrue(help.isFinishing());
	}
}
