package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.amap.navi.PoiSearchActivity;
import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.CarAssistService;

/** J1: the start, from the application to the home screen with the models and the service up. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	@Test
	public void startsHomeWithModelsAndServiceUp() {
		Application app = RuntimeEnvironment.getApplication();
		HudPeer hud = HudPeer.bond();
		MainActivity home = HomeProcess.start();

		// the home screen: three pages, on the first, with AppModel's tiles
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.id.page_indicator1, ((RadioGroup) home.findViewById(R.id.page_indicator_container))
				.getCheckedRadioButtonId());
		assertEquals("电话", HomeProcess.name(home, 102));
		assertEquals("音乐", HomeProcess.name(home, 103));

		// MessageClient started and bound CarAssistService, which keeps the HUD linked (CarModel)
		assertTrue(shadowOf(app).getBoundServiceConnections().size() > 0);
		assertEquals(CarAssistService.class.getName(), shadowOf(app).getNextStartedService().getComponent()
				.getClassName());
		assertNotNull("heartbeat", hud.await(HudPeer.command(0x30, 0x01), 15000));

		// the receivers of the media process, the phone and AMap Auto are registered
		Set<String> actions = new HashSet<String>();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			for (int i = 0; i < w.intentFilter.countActions(); i++) {
				actions.add(w.intentFilter.getAction(i));
			}
		}
		assertTrue(actions.toString(), actions.containsAll(Arrays.asList("cn.obtezo.action.MEDIA_FOCUS_STATE",
				"cn.obtezo.action.MEDIA_TRACK_DETAILS", "android.intent.action.PHONE_STATE",
				"AUTONAVI_STANDARD_BROADCAST_SEND")));
		// AMap Auto's guidance goes through MessageClient and the service to the HUD
		app.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("KEY_TYPE", 10019)
				.putExtra("EXTRA_STATE", 8));
		assertNotNull("navigation running",
				hud.await(f -> (f[0] & 0xFF) == 0x31 && f.length > 2 && f[1] == 0x07 && f[2] == 1, 5000));

		// NaviModel knows no home yet and says so through the TTS of BDVoiceModel
		int spoken = SpeechSynthesizer.getSpokenTexts().size();
		home.findViewById(R.id.home_go_home).performClick();
		assertTrue(AppHost.nextActivity(2000) instanceof PoiSearchActivity);
		List<String> said = SpeechSynthesizer.getSpokenTexts();
		assertTrue(said.toString(), said.subList(spoken, said.size()).contains("设置家的地址"));
	}
}
