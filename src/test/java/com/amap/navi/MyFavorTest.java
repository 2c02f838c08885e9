/*
 * Adds two favourite places through the place search, navigates to one, deletes the other and
 * checks the list after a model restart. Rows are read as NaviTry.rows joins each row's texts,
 * name then address.
 */
package com.amap.navi;

import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.AppHost;
import cn.obtezo.carassist.MyFavorActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J28: favourite places (MyFavorActivity): list, add, navigate, delete, kept after a restart. */
@RunWith(RobolectricTestRunner.class)
public class MyFavorTest {

	private static MyFavorActivity open() {
		ViewModel.getIns().jumpPage(PageDefine.PAGE_MY_FAVOR);
		return NaviTry.next(MyFavorActivity.class);
	}

	private static void add(MyFavorActivity favor, String keyword) {
		favor.findViewById(R.id.add_myfavor).performClick();
		PoiSearchActivity search = NaviTry.next(PoiSearchActivity.class);
		assertEquals("请输入收藏地址", ((TextView) search.findViewById(R.id.keyword)).getHint().toString());
		NaviTry.type(search, R.id.keyword, keyword);
		NaviTry.tapRow(search, R.id.search_results, 0);
		// The search is started for a result, so its pick reaches the list only when handed back
		// here.
		NaviTry.returnResult(search, favor);
	}

	/** Taps a favourite and picks one of its options. */
	private static void choose(MyFavorActivity favor, int row, int option) {
		NaviTry.tapRow(favor, R.id.favor_pois, row);
		// Picks an item of the dialog the row tap opened; in this test option 0 navigates and
		// option 1 deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		AppHost.pass(300);
	}

	@Test
	public void addedFavouritesAreNavigatedDeletedAndKept() {
		NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		MyFavorActivity favor = open();
		add(favor, "外滩");
		add(favor, "和平饭店");
		assertEquals(Arrays.asList("外滩 / 中山东一路", "和平饭店 / 南京东路20号"), NaviTry.rows(favor, R.id.favor_pois));

		choose(favor, 0, 0);
		RoutePlanActivity plan = NaviTry.next(RoutePlanActivity.class);
		AppHost.pass(300);
		assertEquals("外滩", NaviTry.text(plan, R.id.set_end_point));
		NaviTry.backTo(favor);
		// Deletes the second row, 和平饭店, leaving only 外滩.
		choose(favor, 1, 1);
		assertEquals(Arrays.asList("外滩 / 中山东一路"), NaviTry.rows(favor, R.id.favor_pois));

		NaviTry.restartModels();
		// Reopened after the restart, the list still holds only 外滩, so the deletion was stored.
		assertEquals(Arrays.asList("外滩 / 中山东一路"), NaviTry.rows(open(), R.id.favor_pois));
	}
}
