/*
 * Tests the contacts screen against a three-entry phone book and supplies the helpers CallLogTest
 * reuses. openContacts starts a new process, fills the phone book, starts the app and opens the
 * contacts screen through the home screen's phone tile. press clicks keys one by one and settles
 * after each. assertRows retries for up to 30 settles until the list's names equal the expected
 * ones. rows and tapRow use the contact list if the activity has one, and otherwise the call log
 * list.
 */
package cn.obtezo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.AppHost;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;
import cn.obtezo.myview.MyShortcut;

/** J34: the contacts screen lists the phone book, searches it from the keypad and dials. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void keypadFindsByPinyinInitialsAndDialsThePickedContact() throws Exception {
		Activity contacts = openContacts();
		assertRows(contacts, "李四", "王五", "张三");

		// On the keypad, 9 and 7 carry z and s, the initials of zhang san.
		press(contacts, R.id.btn_9, R.id.btn_7); // "zs"
		assertRows(contacts, "张三");

		tapRow(contacts, 0);
		assertEquals("13800138000", dialField(contacts));
		press(contacts, R.id.btn_5);
		// Picking a row fills the dial field with its number, and the next key appends to it:
		// 13800138000 plus 5.
		assertEquals("the next key adds to the picked number", "138001380005", dialField(contacts));
		press(contacts, R.id.btn_del);
		press(contacts, R.id.phone_dial);
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());

		press(contacts, R.id.phone_contact_back);
		assertTrue(AppHost.nextActivity(2000) instanceof MainActivity);
	}

	@Test
	public void searchesByNumberAndFullPinyinAndAnEmptySearchShowsAll() throws Exception {
		Activity contacts = openContacts();
		// The prefix 1, 3, 9 starts only 13912345678 of the three numbers.
		press(contacts, R.id.btn_1, R.id.btn_3, R.id.btn_9);
		assertRows(contacts, "李四"); // by number
		// A long press on delete clears the whole field.
		contacts.findViewById(R.id.btn_del).performLongClick();
		settle();
		assertEquals("", dialField(contacts));
		assertRows(contacts, "李四", "王五", "张三");

		press(contacts, R.id.btn_9, R.id.btn_2, R.id.btn_6, R.id.btn_4, R.id.btn_9); // "wangw"
		assertRows(contacts, "王五"); // by full pinyin

		contacts.findViewById(R.id.btn_del).performLongClick();
		press(contacts, R.id.btn_1, R.id.btn_6);
		// 16 matches no number or name, so the list is empty, yet the digits stay in the field for
		// dialling.
		assertRows(contacts);
		press(contacts, R.id.phone_dial);
		assertNull("two digits are not dialled", shadowOf(contacts).getNextStartedActivity());
		press(contacts, R.id.btn_jin, R.id.phone_dial);
		// The number reaches the intent with its hash sign intact, as 16#.
		assertEquals("the hash key is dialled", "16#", shadowOf(contacts).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	/** The app started with a phone book, its contacts screen opened from the home screen's phone tile. */
	static Activity openContacts() throws Exception {
		AppHost.newProcess();
		PhoneBook.install();
		PhoneBook.addContact(1, "张三", "zhang san", "13800138000");
		PhoneBook.addContact(2, "李四", "li si", "13912345678");
		PhoneBook.addContact(3, "王五", "wang wu", "02088886666");
		Activity home = StartApp.start();
		phoneTile(home).performClick();
		Activity contacts = AppHost.nextActivity(3000);
		assertTrue(contacts instanceof ContactsActivity);
		settle();
		return contacts;
	}

	static MyShortcut phoneTile(Activity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Each page is made current and the looper is run once so that its tiles exist before the
		// tree is searched. The cast below holds because collect adds only MyShortcut views.
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			AppHost.pass(0);
			List<View> found = new ArrayList<View>();
			collect(pager, found);
			for (View v : found) {
				MyShortcut tile = (MyShortcut) v;
				if (tile.getAppInfo() != null && "phone".equals(tile.getAppInfo().appName)) return tile;
			}
		}
		throw new AssertionError("no phone tile on the home screen");
	}

	private static void collect(View v, List<View> found) {
		if (v instanceof MyShortcut) found.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
		}
	}

	static void press(Activity a, int... ids) throws InterruptedException {
		for (int id : ids) {
			assertTrue(a.findViewById(id).performClick());
			settle();
		}
	}

	/** Lets the app run a moment: its searches and queries run on worker threads. */
	static void settle() throws InterruptedException {
		// Six rounds of 50 ms looper time and 20 ms real sleep let both the worker threads and the
		// results they post to the main thread advance.
		for (int i = 0; i < 6; i++) {
			AppHost.pass(50);
			Thread.sleep(20);
		}
	}

	static String dialField(Activity a) {
		return ((TextView) a.findViewById(R.id.dial_number)).getText().toString();
	}

	/** The list shows these names, row by row, within 3 s. */
	static void assertRows(Activity a, String... names) throws InterruptedException {
		List<String> shown = rows(a);
		// If the rows never match, the final assertEquals reports the last list seen.
		for (int i = 0; i < 30 && !shown.equals(Arrays.asList(names)); i++) {
			settle();
			shown = rows(a);
		}
		assertEquals(Arrays.asList(names), shown);
	}

	/** The names the list shows, row by row. */
	static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.phone_contact_list);
		if (list == null) list = (ListView) a.findViewById(R.id.phone_calllog_list);
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh from the adapter rather than read from the screen, so
			// the names come from the adapter's data even when the list is not laid out.
			View row = adapter.getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.result_name)).getText().toString());
		}
		return names;
	}

	static void tapRow(Activity a, int pos) throws InterruptedException {
		ListView list = (ListView) a.findViewById(R.id.phone_contact_list);
		if (list == null) list = (ListView) a.findViewById(R.id.phone_calllog_list);
		assertNotNull(list);
		// performItemClick fires the list's item click for that adapter position.
		shadowOf(list).performItemClick(pos);
		settle();
	}
}
