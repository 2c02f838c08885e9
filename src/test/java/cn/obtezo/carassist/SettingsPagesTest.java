package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J6: the settings pages; what they set is stored and shown again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	@Test
	@Config(instrumentedPackages = "q7.settings.exit") // a sandbox, so a process, of its own
	public void settingsComeBackAfterExitAndRestart() {
		Activity home = StartApp.start();
		Activity pages = tapTile(home, R.string.setting);
		tap(pages, R.id.setting_menu_navi);
		tap(pages, R.id.set_navi_strategy);
		tap(pages, R.id.navi_strategy_cost);
		tap(pages, R.id.navi_strategy_highspeed); // excludes the cheapest route
		assertFalse(checked(pages, R.id.navi_strategy_cost));
		pages.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		home = follow(pages);
		pages = tapTile(home, R.string.setting);
		tap(pages, R.id.gps_auto_open);
		tap(pages, R.id.keep_screen_on);
		tap(pages, R.id.setting_voice_alarm);
		tap(pages, R.id.doors_voice_on);
		tap(pages, R.id.voice_pause_music);
		tap(pages, R.id.wake_up_on);
		tap(pages, R.id.setting_general_tab);
		tap(pages, R.id.setting_menu_navi);
		tap(pages, R.id.navi_set_3d_navi);
		tap(pages, R.id.navi_set_day_night_mode);
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(modes).clickOnItem(2);
		assertEquals("夜间模式", text(pages, R.id.navi_set_day_night_mode_value));
		tap(pages, R.id.set_tts_speaker);
		tap(pages, R.id.speaker_child);
		tap(pages, R.id.navi_setting_speaker_back);
		tap(pages, R.id.setting_menu_general);
		exit(pages);

		pages = tapTile(restart(), R.string.setting);
		assertFalse(checked(pages, R.id.gps_auto_open));
		assertTrue(checked(pages, R.id.keep_screen_on));
		assertTrue(checked(pages, R.id.bt_auto_open));
		tap(pages, R.id.setting_voice_alarm);
		assertFalse(checked(pages, R.id.doors_voice_on));
		assertTrue(checked(pages, R.id.seatbelt_voice_on));
		assertTrue(checked(pages, R.id.voice_pause_music));
		assertFalse(checked(pages, R.id.voice_lower_music));
		assertTrue(checked(pages, R.id.wake_up_on));
		tap(pages, R.id.setting_general_tab);
		tap(pages, R.id.setting_menu_navi);
		assertTrue(checked(pages, R.id.navi_set_3d_navi));
		assertEquals("夜间模式", text(pages, R.id.navi_set_day_night_mode_value));
		tap(pages, R.id.set_navi_strategy);
		assertTrue(checked(pages, R.id.navi_strategy_highspeed));
		assertFalse(checked(pages, R.id.navi_strategy_cost));
		pages.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pages = tapTile(follow(pages), R.string.setting);
		tap(pages, R.id.setting_menu_navi);
		tap(pages, R.id.set_tts_speaker);
		assertEquals(1, ((ImageView) pages.findViewById(R.id.speaker_child)).getDrawable().getLevel());
		assertEquals(0, ((ImageView) pages.findViewById(R.id.speaker_normal_woman)).getDrawable().getLevel());
	}

	@Test
	@Config(instrumentedPackages = "q7.settings.pages")
	public void theOtherSettingsPagesOpen() {
		Activity home = StartApp.start();
		Activity pages = tapTile(home, R.string.setting);
		tap(pages, R.id.setting_about_us);
		assertEquals("  手机APP版本: V1.0", text(pages, R.id.app_version));
		tap(pages, R.id.about_us_back);
		tap(pages, R.id.setting_hud);
		assertNotNull("HUD menu keys", pages.findViewById(R.id.hud_set_ok));
		tap(pages, R.id.hud_set_back);
		tap(pages, R.id.setting_hud_screen);
		assertNotNull("HUD screen height", pages.findViewById(R.id.hud_set_screen_up));
		tap(pages, R.id.hud_set_back);
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_NAVI_SIMPLE_SET); // opened from the navigation
		assertNotNull("navigation's own settings", pages.findViewById(R.id.navi_set_route_detail));
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CONTACT_US);
		tap(pages, R.id.contact_us_back);
		tap(pages, R.id.setting_introduction);
		Intent intro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intro.getAction());
		assertEquals("http://www.carhud.example/axw_view.asp?id=372", intro.getDataString());
		pages.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pages = tapTile(follow(pages), R.string.car_meter);
		tap(pages, R.id.virtual_light);
		tap(pages, R.id.screen_off_turn_on);
		assertNotNull("back on the meter", pages.findViewById(R.id.meter_speed_value));
	}

	/** What the pages set is kept also when the process just ends later, without exit. */
	@Test
	@Config(instrumentedPackages = "q7.settings.kept")
	public void settingsAreKeptWhenThePageIsLeft() {
		Activity pages = tapTile(StartApp.start(), R.string.setting);
		tap(pages, R.id.gps_auto_open);
		pages.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		follow(pages);
		pages = tapTile(restart(), R.string.setting);
		assertFalse(checked(pages, R.id.gps_auto_open));
	}

	static boolean checked(Activity screen, int id) {
		AppHost.pass(50);
		return ((CompoundButton) screen.findViewById(id)).isChecked();
	}

	/** Presses exit; the process would end at System.exit, which is held back here. */
	static void exit(Activity settings) {
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			settings.findViewById(R.id.setting_exit_system).performClick();
			fail("the app did not end");
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (cause.getCause() != null) cause = cause.getCause();
			assertEquals("exit 1", cause.getMessage());
		} finally {
			System.setSecurityManager(host);
		}
		assertTrue("its screens are closed", settings.isFinishing());
	}
}
