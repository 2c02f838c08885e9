/*
 * Checks that the car condition pages show the values the HUD reports. The test links a simulated
 * HUD, sends one frame of running values and one frame carrying the OBD protocol and VIN, then
 * opens the condition tile. It reads the summary values, opens the supply and coolant detail pages
 * and returns from each, and finally opens the VIN page.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J7: the car condition pages show what the HUD read from the car. */
@RunWith(RobolectricTestRunner.class)
public class CarConditionTest {
	@Test
	public void conditionPagesShowTheHudsValues() {
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		// 12.6 V, throttle 64/255, 800 r/min, 90 °C, 0 km/h, catalyst 420 °C
		hud.send(0x3B, 0x01, 0x38, 0x31, 64, 0x20, 0x03, 130, 0, 0xCC, 0x01);
		// Nineteen ints: two leading bytes, then the 17 VIN characters.
		int[] vin = new int[19];
		vin[0] = 0x02;
		vin[1] = 6; // ISO 15765 500K 11 bit
		// The VIN characters are ASCII, so each char's int value is the byte sent.
		for (int i = 0; i < 17; i++) vin[2 + i] = "LSGJA52U7DH123456".charAt(i);
		hud.send(0x3B, vin);
		Activity page = tapTile(home, R.string.car_dectector);
		// Waits here because the frames are handled on the app's threads; once this value is
		// shown, the other summary values are read without waiting.
		expectText("12.6V", page, R.id.system_power_supply_value);
		// The throttle byte 64 out of 255 is shown as a percentage: 64 / 255 = 0.25098, so
		// "25.1%".
		assertEquals("25.1%", text(page, R.id.system_air_intake_value));
		assertEquals("800r/min", text(page, R.id.system_idling_value));
		assertEquals("90°C", text(page, R.id.system_cooling_value));
		assertEquals("420°C", text(page, R.id.system_memissions_value));
		// Tapping a row opens its detail, which shows the current value and the normal range;
		// car_full_check_back returns to the summary before the next row.
		tap(page, R.id.system_power_supply);
		assertEquals("12.6V", text(page, R.id.current_value));
		assertEquals("10~15V", text(page, R.id.normal_range_value));
		tap(page, R.id.car_full_check_back);
		tap(page, R.id.system_cooling);
		assertEquals("90°C", text(page, R.id.current_value));
		tap(page, R.id.car_full_check_back);
		tap(page, R.id.system_vin_code);
		// Waits again, because the VIN page may be filled after it opens.
		expectText("LSGJA52U7DH123456", page, R.id.car_vin_code_value);
		assertEquals("ISO 15765 500K 11BIT", text(page, R.id.car_obd_type_value));
	}
}
