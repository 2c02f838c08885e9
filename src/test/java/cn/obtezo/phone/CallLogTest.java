/*
 * Checks the call log screen opened from the contacts screen's tab. Three calls that are one hour,
 * one minute and two hours old must be listed newest first, and the call with an empty name shows
 * its number. Tapping row 1 starts a tel: intent for that row's number. A call is then played
 * through the phone state and a newer call is logged. After the list reloads, the same row
 * position must call the new row's number, and back returns to the main screen.
 */
package cn.obtezo.phone;

import static cn.obtezo.phone.ContactsTest.assertRows;
import static cn.obtezo.phone.ContactsTest.openContacts;
import static cn.obtezo.phone.ContactsTest.press;
import static cn.obtezo.phone.ContactsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.changanhud.R;

/** J35: the call log, newest first; a tapped row calls its number back, also after a reload. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	@Test
	public void listsCallsNewestFirstAndCallsTheTappedRowBack() throws Exception {
		Activity contacts = openContacts();
		long now = System.currentTimeMillis();
		PhoneBook.addCall("13912345678", "李四", Calls.MISSED_TYPE, now - 3600000);
		PhoneBook.addCall("13800138000", "张三", Calls.INCOMING_TYPE, now - 60000);
		PhoneBook.addCall("02088886666", "", Calls.OUTGOING_TYPE, now - 7200000);
		press(contacts, R.id.phone_calllog_tab);
		Activity log = AppHost.nextActivity(3000);
		assertTrue(log instanceof CallLogActivity);
		ContactsTest.settle();
		assertRows(log, "张三", "李四", "02088886666");

		tapRow(log, 1);
		assertEquals("tel:13912345678", shadowOf(log).getNextStartedActivity().getDataString());

		// the call is made and ends; the phone logs it and the list reloads
		Context app = log.getApplicationContext();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ContactsTest.settle();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The broadcast, then off-hook and idle with the new call logged between them, end the
		// call. Passing 3500 ms of looper time lets any delayed reload run.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13912345678");
		PhoneBook.addCall("13912345678", "李四", Calls.OUTGOING_TYPE, System.currentTimeMillis());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		AppHost.pass(3500);
		ContactsTest.settle();
		assertRows(log, "李四", "张三", "李四", "02088886666");
		// Row 1 is now 张三, because the new call to 李四 sorts first.
		tapRow(log, 1);
		assertEquals("the reloaded list's row", "tel:13800138000", shadowOf(log).getNextStartedActivity().getDataString());

		press(log, R.id.phone_calllog_back);
		assertTrue(AppHost.nextActivity(2000) instanceof MainActivity);
	}
}
