/*
 * Checks the tyre pressure page. After the link, a four-tyre report is sent and the meter page's
 * TPMS tab opened; the first tyre's pressure and temperature and two tyres' status are checked.
 * Entering pair mode sends its frame and shows the pair buttons. Pairing one wheel sends that
 * wheel's frame and shows pairing, and the HUD's reply turns the button to success.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J10: the TPMS page shows the tyres and pairs a wheel's sensor. */
@RunWith(RobolectricTestRunner.class)
public class TpmsTest {
	@Test
	public void tpmsShowsTyresAndPairsASensor() {
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		// 240 kPa 25 °C ok; 180 kPa 26 °C low; 250 kPa 30 °C ok; no signal
		hud.send(0x3D, 0x01, 0xF0, 0x00, 65, 0, 0xB4, 0x00, 66, 1, 0xFA, 0x00, 70, 0, 0, 0, 40, 8);
		Activity page = tapTile(home, R.string.car_meter);
		tap(page, R.id.car_meter_tpms_tab);
		// Pressure is shown in bar as kPa / 100: 0xF0 = 240 kPa gives "2.4bar".
		expectText("2.4bar", page, R.id.tpms_lf_tire_pressure);
		// The temperature byte 65 must show as 25°C, as the report's comment gives it.
		assertEquals("25°C", text(page, R.id.tpms_lf_temperature));
		assertEquals("欠压", text(page, R.id.tpms_rf_status));
		assertEquals("无信号", text(page, R.id.tpms_rr_status));
		// The pair buttons stay hidden until pair mode is entered.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tpms_lf_pair).getVisibility());
		tap(page, R.id.tpms_enter_pair);
		assertArrayEquals(new byte[] { 0x3D, 0x01, 0x01 }, hud.await(HudPeer.command(0x3D, 0x01), 2000));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tpms_lf_pair).getVisibility());
		tap(page, R.id.tpms_lr_pair);
		// Pairing the left rear wheel sends 3D 02 02, and the button shows pairing until the HUD
		// answers.
		assertArrayEquals(new byte[] { 0x3D, 0x02, 0x02 }, hud.await(HudPeer.command(0x3D, 0x02), 2000));
		assertEquals("配对中", text(page, R.id.tpms_lr_pair));
		// The HUD's reply for the same wheel must turn its button to pairing success.
		hud.send(0x3D, 0x02, 0x02, 0x02);
		expectText("配对成功", page, R.id.tpms_lr_pair);
	}
}
