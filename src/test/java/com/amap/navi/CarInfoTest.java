/*
 * Sets the car's plate and type from the route list, then checks what the route list shows and
 * what survives a model restart. Each test walks from the home screen to the map, the route list
 * and then the car settings. NaviTry.restartModels drops the model singletons and has them read
 * their stored settings, so values read afterwards come from storage rather than memory.
 */
package com.amap.navi;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J27: the car's plate and type for traffic restrictions (CarInfoSetActivity), from the route list. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoTest {

	/**
	 * Each tap must open the named screen within NaviTry.next's wait, or the test fails.
	 */
	private static RouteLinesActivity routeLines() {
		Activity home = NaviTry.startAt(NaviTry.LAT, NaviTry.LON);
		home.findViewById(R.id.home_gaode_navi).performClick();
		NaviTry.next(ViewMapActivity.class).findViewById(R.id.map_menu_lines).performClick();
		return NaviTry.next(RouteLinesActivity.class);
	}

	private static CarInfoSetActivity carInfo(RouteLinesActivity lines) {
		lines.findViewById(R.id.map_lines_carinfo_set).performClick();
		return NaviTry.next(CarInfoSetActivity.class);
	}

	@Test
	public void plateAndTypeAreKeptAfterARestart() {
		RouteLinesActivity lines = routeLines();
		assertEquals("车辆设置", NaviTry.text(lines, R.id.routeline_carnumber));
		CarInfoSetActivity car = carInfo(lines);
		car.findViewById(R.id.selected_cityname).performClick();
		car.findViewById(R.id.short_cityname_2).performClick();
		NaviTry.type(car, R.id.edit_car_number, "a12345");
		// The number is typed in lower case, and the field shows it upper-cased.
		assertEquals("A12345", NaviTry.text(car, R.id.edit_car_number));
		car.findViewById(R.id.cartype_truck).performClick();
		car.findViewById(R.id.navi_set_destriction).performClick();
		car.findViewById(R.id.finish_carnumber).performClick();
		assertTrue(car.isFinishing());
		NaviTry.backTo(lines);
		// The route list shows the province picked from the list, 沪, before the number.
		assertEquals("沪A12345", NaviTry.text(lines, R.id.routeline_carnumber));

		NaviTry.restartModels();
		car = carInfo(lines);
		assertEquals("沪", NaviTry.text(car, R.id.selected_short_cityname));
		assertEquals("A12345", NaviTry.text(car, R.id.edit_car_number));
		// After the restart, the truck choice is read back as the type image's drawable level 1.
		assertEquals(1, ((ImageView) car.findViewById(R.id.cartype_img)).getDrawable().getLevel());
		assertTrue(((RadioButton) car.findViewById(R.id.navi_set_destriction)).isChecked());
	}

	/** Saving with an empty number clears the plate, rather than keeping the province letter alone as one. */
	@Test
	public void emptyNumberClearsThePlate() {
		RouteLinesActivity lines = routeLines();
		CarInfoSetActivity car = carInfo(lines);
		NaviTry.type(car, R.id.edit_car_number, "A12345");
		car.findViewById(R.id.finish_carnumber).performClick();
		NaviTry.backTo(lines);
		// No province was picked here, yet the plate shown starts with 京.
		assertEquals("京A12345", NaviTry.text(lines, R.id.routeline_carnumber));

		car = carInfo(lines);
		NaviTry.type(car, R.id.edit_car_number, "");
		car.findViewById(R.id.finish_carnumber).performClick();
		NaviTry.restartModels();
		// The plate is read from the model after the restart, so the cleared plate was stored and
		// not only shown.
		assertEquals("", AppModel.getInstance().getSettings().mCarNumber);
	}
}
