package com.amap.navi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.changanhud.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J26: navigation (SimpleNaviActivity) with spoken guidance and guidance on the HUD; the HUD view on the phone (SimpleHudActivity). */
@RunWith(RobolectricTestRunner.class)
public class SimpleNaviTest {
	/** The view inside the given one that shows the text. */
	static View shown(View view, String text) {
		// Depth-first in child order, exact text only; none gives null, which fails a click on it
		// with a NullPointerException.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** What was spoken since the given count of texts, once the speech has had its time. */
	static List<String> spokenSince(int count) {
		// 40 rounds give 4 s of app time and at least 0.8 s of real time.
		for (int i = 0; i < 40; i++) {
			AppHost.pass(100);
			try {
				Thread.sleep(20); // the voice model's thread runs in real time
			} catch (InterruptedException e) {
				break;
			}
		}
		List<String> texts = SpeechSynthesizer.getSpokenTexts();
		// count must be a size taken earlier from the same list; a larger one throws.
		return texts.subList(count, texts.size());
	}

	@Test
	public void emulatedNavigationSpeaksAndGuidesTheHudToArrival() {
		// Bonded before the start, so the app finds the HUD when it starts.
		HudPeer hud = HudPeer.bond();
		NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		// The link frame must arrive before planning, so the frames below follow it.
		assertTrue("linked", NaviTry.sent(hud, HudPeer.command(0x30, 0x01)));
		RoutePlanActivity plan = RoutePlanTest.planTo("外滩");
		int spoken = SpeechSynthesizer.getSpokenTexts().size();

		plan.findViewById(R.id.emulator_navi).performClick();
		SimpleNaviActivity navi = NaviTry.next(SimpleNaviActivity.class);
		assertTrue("navigating", NaviTry.sent(hud, NaviTry.running(1)));
		// Byte 2 is the turn icon; 15 is the one the destination shows.
		byte[] step = hud.await(HudPeer.command(0x31, 0x01), 3000);
		assertEquals("destination icon", 15, step[2]);

		shown(navi.findViewById(R.id.simplenavimap), "转向").performClick();
		SimpleHudActivity hudView = NaviTry.next(SimpleHudActivity.class);
		assertNotNull(hudView.findViewById(R.id.hudview));

		// The zero must come after the start, so a zero sent before it does not count.
		assertTrue("arrived", NaviTry.sentAfter(hud, NaviTry.running(1), NaviTry.remaining(0)));
		List<String> said = spokenSince(spoken);
		assertEquals("开始导航，全程900米，向西行驶900米后到达目的地", said.get(0));
		assertEquals("到达目的地", said.get(said.size() - 1));
		// The end must follow the arrival.
		assertTrue("navigation ended", NaviTry.sentAfter(hud, NaviTry.remaining(0), NaviTry.running(0)));
	}
}
