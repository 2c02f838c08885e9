/*
 * Sets the home and office places from the home screen's tiles through the place search. It then
 * taps each tile again and checks that the route planner opens with that place as its end point.
 */
package com.amap.navi;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J23: home and office, set from the home screen and then reached in one tap. */
@RunWith(RobolectricTestRunner.class)
public class HomeOfficeTest {

	/**
	 * The hint shows which tile opened the search; the first result is picked, and picking it must
	 * finish the search screen.
	 */
	private static void set(Activity home, int tile, String hint, String keyword) {
		home.findViewById(tile).performClick();
		PoiSearchActivity search = NaviTry.next(PoiSearchActivity.class);
		assertEquals(hint, ((TextView) search.findViewById(R.id.keyword)).getHint().toString());
		NaviTry.type(search, R.id.keyword, keyword);
		NaviTry.tapRow(search, R.id.search_results, 0);
		assertTrue(search.isFinishing());
		NaviTry.backTo(home);
	}

	private static String go(Activity home, int tile) {
		home.findViewById(tile).performClick();
		RoutePlanActivity plan = NaviTry.next(RoutePlanActivity.class);
		// Gives the route planner time to fill in its end point before it is read.
		AppHost.pass(300);
		String end = NaviTry.text(plan, R.id.set_end_point);
		plan.findViewById(R.id.route_plan_back).performClick();
		NaviTry.backTo(home);
		return end;
	}

	@Test
	public void setThenReachedInOneTap() {
		Activity home = NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		set(home, R.id.home_go_home, "请输入家的地址", "外滩");
		set(home, R.id.home_go_office, "请输入公司地址", "和平饭店");

		assertEquals("外滩", go(home, R.id.home_go_home));
		assertEquals("和平饭店", go(home, R.id.home_go_office));
	}
}
