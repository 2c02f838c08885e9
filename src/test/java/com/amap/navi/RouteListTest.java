/*
 * Covers two things: a route planned by voice shows the same distance and step list on the plan
 * page and on the detail page, and it is saved as a history entry that can plan it again or in
 * reverse. Each test starts at NaviTry.LAT/LON and first plans to 外滩 through RoutePlanTest.planTo.
 * It then leaves the plan and returns to home before reopening the map, so the history list is
 * read on a fresh RouteLinesActivity.
 */
package com.amap.navi;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.changanhud.R;

import static org.junit.Assert.assertEquals;

/** J25: the planned route's list and steps (RoutePlanActivity, RouteDetailActivity) and the route history (RouteLinesActivity). */
@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

	@Test
	public void routeListStepsAndHistoryShowThePlan() {
		// The home activity is kept so that backTo can later unwind the stack to it after
		// planning.
		Activity home = NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		RoutePlanActivity plan = RoutePlanTest.planTo("外滩");
		assertEquals("0.8公里", NaviTry.text(plan, R.id.route1_distance));
		assertEquals("1分钟", NaviTry.text(plan, R.id.route1_time));
		// Each row reads "label / distance". With no pass point the single step is the end point
		// at 897 m, which the header above shows as 0.8公里.
		assertEquals(Arrays.asList("终点 / 897米"), NaviTry.rows(plan, R.id.search_results));
		plan.findViewById(R.id.route_plan_back).performClick();
		// Returning to home means the history check below runs on a newly opened route list, not
		// on one left over from planning.
		NaviTry.backTo(home);

		home.findViewById(R.id.home_gaode_navi).performClick();
		NaviTry.next(ViewMapActivity.class).findViewById(R.id.map_menu_lines).performClick();
		RouteLinesActivity lines = NaviTry.next(RouteLinesActivity.class);
		// The saved entry is named "start / end", and the start is the device's own position,
		// 我的位置.
		assertEquals(Arrays.asList("我的位置 / 外滩"), NaviTry.rows(lines, R.id.history_lines));
		NaviTry.tapRow(lines, R.id.history_lines, 0);
		plan = NaviTry.next(RoutePlanActivity.class);

		// The step list is reached through emulated navigation's settings menu (ObtezoUIActivity).
		// It should show the same 897 m step as the plan page.
		plan.findViewById(R.id.emulator_navi).performClick();
		NaviTry.next(SimpleNaviActivity.class).findViewById(R.id.navi_set).performClick();
		NaviTry.next(ObtezoUIActivity.class).findViewById(R.id.navi_set_route_detail).performClick();
		RouteDetailActivity detail = NaviTry.next(RouteDetailActivity.class);
		assertEquals("0.8公里", NaviTry.text(detail, R.id.route1_distance));
		assertEquals(Arrays.asList("终点 / 897米"), NaviTry.rows(detail, R.id.search_results));
	}

	/** The route list's return trip plans the last route the other way round. */
	@Test
	public void returnTripSwapsTheLastRoute() {
		Activity home = NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		RoutePlanTest.planTo("外滩").findViewById(R.id.route_plan_back).performClick();
		NaviTry.backTo(home);
		home.findViewById(R.id.home_gaode_navi).performClick();
		NaviTry.next(ViewMapActivity.class).findViewById(R.id.map_menu_lines).performClick();
		// The return trip takes no search; it reuses the last saved route with its two ends
		// exchanged, as the assertions on start_point and set_end_point show.
		NaviTry.next(RouteLinesActivity.class).findViewById(R.id.return_trip).performClick();
		RoutePlanActivity plan = NaviTry.next(RoutePlanActivity.class);
		AppHost.pass(300);
		assertEquals("外滩", NaviTry.text(plan, R.id.start_point));
		assertEquals("我的位置", NaviTry.text(plan, R.id.set_end_point));
		assertEquals("0.8公里", NaviTry.text(plan, R.id.route1_distance));
	}
}
