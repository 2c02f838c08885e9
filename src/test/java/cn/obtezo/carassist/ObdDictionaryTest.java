package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;

import static cn.obtezo.model.carsystem.CarScreens.*;

/** J12: the fault-code dictionary finds a code in res/raw/da and shows its description. */
@RunWith(RobolectricTestRunner.class)
public class ObdDictionaryTest {
	@Test
	public void searchFindsACodeAndShowsItsDescription() {
		Activity home = StartApp.start();
		Activity condition = tapTile(home, R.string.car_dectector);
		tap(condition, R.id.car_condition_queryerr);
		Activity query = follow(condition);
		assertTrue(query instanceof ErrQueryActivity);
		AppHost.pass(200);
		ListView list = (ListView) query.findViewById(R.id.obd_search_listview_obd);
		assertTrue("whole dictionary listed", list.getAdapter().getCount() > 10);
		EditText input = (EditText) query.findViewById(R.id.obd_search_et_input);
		input.setText("p0301");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.pass(100);
		assertEquals(1, list.getAdapter().getCount());
		list.layout(0, 0, 480, 800);
		TextView row = (TextView) list.getChildAt(0).findViewById(R.id.obd_list_item_title);
		assertEquals("P0301", row.getText().toString());
		list.getChildAt(0).performClick();
		Activity description = follow(query);
		assertTrue(String.valueOf(description), description instanceof ObtezoUIActivity);
		assertEquals("P0301", text(description, R.id.obd_discription_title));
		assertEquals("检测到1缸失火", text(description, R.id.obd_discription_text_chinese_name));
		assertEquals("Cylinder 1 Misfire Detected", text(description, R.id.obd_discription_text_english_name));
	}
}
