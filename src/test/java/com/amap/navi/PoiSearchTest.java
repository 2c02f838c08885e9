package com.amap.navi;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.voice.AsrExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22: the POI search (PoiSearchActivity) in each of its modes. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {

	/**
	 * The search opened from the map's end-point field, the mode in which a pick is shown on the
	 * map.
	 */
	private static PoiSearchActivity destinationSearch() {
		Activity home = NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		home.findViewById(R.id.home_gaode_navi).performClick();
		NaviTry.next(ViewMapActivity.class).findViewById(R.id.set_end_point).performClick();
		return NaviTry.next(PoiSearchActivity.class);
	}

	/** A destination found by keyword is shown on the map by itself; going there plans the route. */
	@Test
	public void destinationIsShownOnTheMapThenPlanned() {
		PoiSearchActivity search = destinationSearch();
		NaviTry.type(search, R.id.keyword, "外滩");
		assertEquals(Arrays.asList("外滩 / 中山东一路"), NaviTry.rows(search, R.id.search_results));

		NaviTry.tapRow(search, R.id.search_results, 0);
		ViewMapActivity shown = NaviTry.next(ViewMapActivity.class);
		assertEquals("外滩", NaviTry.text(shown, R.id.point_poi_name));
		shown.findViewById(R.id.navi_to_point).performClick();
		RoutePlanActivity plan = NaviTry.next(RoutePlanActivity.class);
		AppHost.pass(300);
		assertEquals("外滩", NaviTry.text(plan, R.id.set_end_point));
		// 0.8公里 is the plan's header for the 897 m route its steps list.
		assertEquals("0.8公里", NaviTry.text(plan, R.id.route1_distance));
	}

	/** A place found for the start point becomes the start of the route, instead of being shown on the map. */
	@Test
	public void startPointResultSetsTheStart() {
		Activity home = NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		home.findViewById(R.id.home_gaode_navi).performClick();
		// Both points are set from the route list; the end is set first, and the lines screen
		// stays below the plan that opens.
		NaviTry.next(ViewMapActivity.class).findViewById(R.id.map_menu_lines).performClick();
		RouteLinesActivity lines = NaviTry.next(RouteLinesActivity.class);
		lines.findViewById(R.id.set_end_point).performClick();
		PoiSearchActivity end = NaviTry.next(PoiSearchActivity.class);
		NaviTry.type(end, R.id.keyword, "和平饭店");
		NaviTry.tapRow(end, R.id.search_results, 0);
		NaviTry.next(RoutePlanActivity.class);

		// The start field is clicked on the lines screen under that plan.
		lines.findViewById(R.id.start_point).performClick();
		PoiSearchActivity start = NaviTry.next(PoiSearchActivity.class);
		// This hint marks the start-point mode.
		assertEquals("请输入起始点", ((TextView) start.findViewById(R.id.keyword)).getHint().toString());
		NaviTry.type(start, R.id.keyword, "外滩");
		NaviTry.tapRow(start, R.id.search_results, 0);
		RoutePlanActivity plan = NaviTry.next(RoutePlanActivity.class);
		AppHost.pass(300);
		assertEquals("外滩", NaviTry.text(plan, R.id.start_point));
		assertEquals("和平饭店", NaviTry.text(plan, R.id.set_end_point));
	}

	/** The voice "nearby" request searches its keyword around the position at once. */
	@Test
	public void voiceNearbyRequestSearchesItsKeyword() {
		NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		// The keyword arrives already in the box and is searched with no typing or button.
		AsrExecutor.searchPoi("加油站", 7);
		PoiSearchActivity search = NaviTry.next(PoiSearchActivity.class);
		AppHost.pass(300);
		assertEquals("加油站", NaviTry.text(search, R.id.keyword));
		// Only the station near the position is listed.
		assertEquals(Arrays.asList("中国石油加油站(中山北路) / 中山北路"), NaviTry.rows(search, R.id.search_results));
	}

	/** Searching with an empty box asks for a keyword and lists nothing. */
	@Test
	public void emptyKeywordAsksForOne() {
		PoiSearchActivity search = destinationSearch();
		// The empty box is focused, as a user's tap would leave it, before the button is pressed.
		NaviTry.focus(search.findViewById(R.id.keyword));
		search.findViewById(R.id.search).performClick();
		AppHost.pass(300);
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		// No rows at all, not even an empty one.
		assertTrue(NaviTry.rows(search, R.id.search_results).isEmpty());
	}
}
