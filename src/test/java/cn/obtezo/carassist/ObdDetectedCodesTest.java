package cn.obtezo.carassist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.changanhud.R;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J13: the fault codes the HUD detected are listed and cleared. */
@RunWith(RobolectricTestRunner.class)
public class ObdDetectedCodesTest {
	@Test
	public void detectedCodesAreListedAndCleared() {
		HudPeer hud = HudPeer.bond();
		Activity home = StartApp.start();
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		hud.send(0x3C, 0x02, 3, 0x03, 0x01, 0x41, 0x23, 0xC0, 0x01); // P0301, C0123, U0001
		Activity condition = tapTile(home, R.string.car_dectector);
		expectText("3", condition, R.id.err_count_value);
		tap(condition, R.id.system_err_check);
		Activity codes = follow(condition);
		assertTrue(codes instanceof ErrDectectSystemActivity);
		expectRows("[P0301, C0123, U0001]", codes);
		// a later report while the list is shown replaces it, and the codes stay for the next visit
		hud.send(0x3C, 0x02, 2, 0x03, 0x01, 0x04, 0x20); // P0301, P0420
		expectRows("[P0301, P0420]", codes);
		tap(codes, R.id.err_detect_system_back);
		condition = follow(codes);
		tap(condition, R.id.system_err_check);
		codes = follow(condition);
		assertEquals("[P0301, P0420]", rows(codes));

		tap(codes, R.id.err_detected_clear_err);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertArrayEquals(new byte[] { 0x3C, 0x02 }, hud.await(HudPeer.command(0x3C, 0x02), 2000));
		hud.send(0x3C, 0x02, 0); // none left
		expectRows("[]", codes);
		assertEquals("0", text(codes, R.id.err_detected_count));
	}

	static void expectRows(String expected, Activity screen) {
		String shown = rows(screen);
		for (int waited = 0; !expected.equals(shown) && waited < 5000; waited += 150) {
			settle();
			shown = rows(screen);
		}
		assertEquals(expected, shown);
	}

	static String rows(Activity screen) {
		AppHost.pass(100);
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.obd_search_listview_obd)).getAdapter();
		StringBuilder rows = new StringBuilder("[");
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.append(i > 0 ? ", " : "").append(adapter.getItem(i));
		}
		return rows.append("]").toString();
	}
}
