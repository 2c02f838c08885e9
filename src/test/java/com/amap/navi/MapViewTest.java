package com.amap.navi;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;

import static org.junit.Assert.assertEquals;

/** J21: the map (ViewMapActivity) opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/** It opens at the device's position; a point picked there shows its place, and a nearby search from it lists the places around. */
	@Test
	public void opensAtThePositionPicksAPointAndSearchesNearIt() {
		Activity home = NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		home.findViewById(R.id.home_gaode_navi).performClick();
		ViewMapActivity map = NaviTry.next(ViewMapActivity.class);
		// Gives the map app time to take the position before the press; the press lands on the
		// map's middle, where it opened.
		AppHost.pass(500);

		NaviTry.longPress(map.findViewById(R.id.map));
		assertEquals("东方明珠", NaviTry.text(map, R.id.point_poi_name));
		assertEquals("上海市浦东新区世纪大道1号", NaviTry.text(map, R.id.point_poi_address));

		map.findViewById(R.id.search_nearby).performClick();
		PoiSearchActivity search = NaviTry.next(PoiSearchActivity.class);
		// The hint names the picked point, which shows the search runs around it rather than
		// around the device.
		assertEquals("在\"东方明珠\"附近搜索", ((TextView) search.findViewById(R.id.keyword)).getHint().toString());
		NaviTry.type(search, R.id.keyword, "酒店");
		assertEquals(Arrays.asList("和平饭店 / 南京东路20号"), NaviTry.rows(search, R.id.search_results));
	}
}
