package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.changanhud.R;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J14: fast detect starts on the HUD and the live PIDs are listed. */
@RunWith(RobolectricTestRunner.class)
public class FastDetectTest {
	@Test
	public void fastDetectStartsOnTheHudAndListsThePids() {
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		Activity condition = tapTile(home, R.string.car_dectector);
		tap(condition, R.id.car_condition_fullcheck);
		Activity detect = follow(condition);
		assertTrue(detect instanceof FastDetectActivity);
		tap(detect, R.id.fast_detect_start);
		assertNotNull("3C 01 sent", hud.await(HudPeer.command(0x3C, 0x01), 2000));
		// engine speed 0x0C80 / 4 = 800 r/min, coolant 130 - 40 = 90 °C
		hud.send(0x3C, 0x03, 2, 0x0C, 0x0C, 0x80, 0x05, 130, 0);
		String shown = rows(detect);
		for (int waited = 0; !shown.startsWith("[冷却液温度") && waited < 5000; waited += 150) {
			settle();
			shown = rows(detect);
		}
		assertEquals("[冷却液温度 90°C, 发动机转速 800r/min]", shown);
		tap(detect, R.id.display_all);
		String all = rows(detect);
		assertTrue(all, all.startsWith("[发动机负荷 --, 冷却液温度 90°C, ") && all.split(", ").length == 16);
	}

	static String rows(Activity screen) {
		AppHost.pass(100);
		ListView list = (ListView) screen.findViewById(R.id.fast_detect_car_listview_pid);
		StringBuilder rows = new StringBuilder("[");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.pid_tv_name)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.pid_tv_value)).getText());
		}
		return rows.append("]").toString();
	}
}
