/*
 * Checks route planning. The shared planTo helper plans to a place through the voice "route to"
 * request, and RouteListTest, RealNaviTest and SimpleNaviTest call it as well. The tests here add
 * a pass point through RouteSetPointActivity, change the strategy on the plan page and on
 * RoutePlanSetActivity, and check that a start fix which arrives late still becomes the route's
 * start.
 */
package com.amap.navi;

import android.content.Context;
import android.location.LocationManager;
import android.widget.RadioButton;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.voice.AsrExecutor;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: route planning (RoutePlanActivity) with its strategy options and start, end and pass points. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanTest {

	/** The voice "route to" request: its first result is planned at once. */
	static RoutePlanActivity planTo(String place) {
		// Mode 1 is the "route to" request, which opens PoiSearchActivity with the place already
		// searched. Callers must have started the app at a position beforehand, for example with
		// NaviTry.startAt.
		AsrExecutor.searchPoi(place, 1);
		PoiSearchActivity search = NaviTry.next(PoiSearchActivity.class);
		// The pause lets the search results fill the list before tapRow reads row 0 of it.
		AppHost.pass(300);
		NaviTry.tapRow(search, R.id.search_results, 0);
		RoutePlanActivity plan = NaviTry.next(RoutePlanActivity.class);
		// Planning is given time as well, so that the distance and step rows are already set when
		// callers read them.
		AppHost.pass(300);
		return plan;
	}

	@Test
	public void passPointAndStrategyChangeThePlan() {
		NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		RoutePlanActivity plan = planTo("外滩");
		assertEquals(Arrays.asList("终点 / 897米"), NaviTry.rows(plan, R.id.search_results));

		plan.findViewById(R.id.set_end_point).performClick();
		RouteSetPointActivity points = NaviTry.next(RouteSetPointActivity.class);
		assertEquals("我的位置", NaviTry.text(points, R.id.start_point));
		assertEquals("外滩", NaviTry.text(points, R.id.set_end_point));
		points.findViewById(R.id.map_add_point).performClick();
		// Tapping the pass-point box, not just typing into it, is what makes its results list the
		// one that tapRow reads.
		NaviTry.tap(points.findViewById(R.id.set_pass_point));
		NaviTry.type(points, R.id.set_pass_point, "工商银行");
		NaviTry.tapRow(points, R.id.search_results, 0);
		plan = NaviTry.next(RoutePlanActivity.class);
		AppHost.pass(300);
		// The two legs add up to 1625 + 769 = 2394 m. Like 897 m showing as 0.8公里, the expected
		// 2.3公里 keeps one decimal without rounding up.
		assertEquals(Arrays.asList("途经点1 / 1.625公里", "终点 / 769米"), NaviTry.rows(plan, R.id.search_results));
		assertEquals("2.3公里", NaviTry.text(plan, R.id.route1_distance));

		plan.findViewById(R.id.map_strategy).performClick();
		plan.findViewById(R.id.strategy_highspeed).performClick();
		plan.findViewById(R.id.strategy_avoid_highspeed).performClick();
		// The high-speed and avoid-high-speed options exclude each other, so the second click
		// unchecks the first.
		assertFalse(((RadioButton) plan.findViewById(R.id.strategy_highspeed)).isChecked());
		plan.findViewById(R.id.map_strategy_ok).performClick();
		AppHost.pass(300);

		// The settings page is opened through the view model's page jump, not by a click. This
		// shows it reads the strategy confirmed on the plan page: avoid high-speed maps to
		// no_express_way.
		ViewModel.getIns().jumpPage(PageDefine.PAGE_PLAN_SET);
		RoutePlanSetActivity set = NaviTry.next(RoutePlanSetActivity.class);
		assertTrue(((RadioButton) set.findViewById(R.id.no_express_way)).isChecked());
		assertFalse(((RadioButton) set.findViewById(R.id.high_way_first)).isChecked());
		set.findViewById(R.id.high_way_first).performClick();
		assertTrue(((RadioButton) set.findViewById(R.id.high_way_first)).isChecked());
		assertFalse(((RadioButton) set.findViewById(R.id.no_express_way)).isChecked());
		set.findViewById(R.id.btn_back).performClick();
		// The back button finishes the settings activity rather than opening another page.
		assertTrue(set.isFinishing());
	}

	/** Location that fails at start (no provider yet) is tried again (message 109), so a later fix becomes the route's start. */
	@Test
	public void startIsLocatedAgainAfterAFailedFix() {
		// Removing both providers makes the location attempt at start fail, which is the case this
		// test needs.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).removeProvider(LocationManager.GPS_PROVIDER);
		shadowOf(manager).removeProvider(LocationManager.NETWORK_PROVIDER);
		// start() is used here instead of startAt, so the app comes up with no position set.
		NaviTry.start();
		NaviTry.moveTo(NaviTry.LAT, NaviTry.LON);
		// 11 s of app time gives the retry room to run after the fix set just above.
		AppHost.pass(11000);
		RoutePlanActivity plan = planTo("外滩");
		// The same 0.8公里 as a plan made from a known start shows that the late fix was taken as
		// the route's start.
		assertEquals("0.8公里", NaviTry.text(plan, R.id.route1_distance));
	}
}
