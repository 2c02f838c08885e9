package com.amap.navi;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.changanhud.R;

import static org.junit.Assert.assertEquals;

/**
 * J26: real navigation (SimpleNaviActivity in GPS mode). A class of its own: the app's HUD link
 * lives as long as its process, so SimpleNaviTest's HUD needs a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNaviTest {

	/** Real navigation follows the device's GPS fixes and ends when one comes at the destination. */
	@Test
	public void realNavigationEndsAtTheDestinationFix() {
		NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		RoutePlanActivity plan = RoutePlanTest.planTo("外滩");
		// Only texts spoken after this count belong to the navigation.
		int spoken = SpeechSynthesizer.getSpokenTexts().size();
		plan.findViewById(R.id.true_navi).performClick();
		NaviTry.next(SimpleNaviActivity.class);
		assertEquals("开始导航，全程900米，向西行驶900米后到达目的地", SimpleNaviTest.spokenSince(spoken).get(0));

		// This position is at the destination, about 900 m west: 0.0094° of longitude at 31.24°
		// north is about 0.0094 × 111.3 km × cos 31.24° ≈ 895 m.
		NaviTry.moveTo(31.2402, 121.4903);
		List<String> said = SimpleNaviTest.spokenSince(spoken);
		// The arrival must be the last text spoken.
		assertEquals("到达目的地", said.get(said.size() - 1));
	}
}
