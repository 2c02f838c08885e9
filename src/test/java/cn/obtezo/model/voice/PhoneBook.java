/*
 * Serves a fixed list of people to every query on the contacts authority during a test. register
 * pairs its arguments into name and number rows and registers one provider instance with
 * Robolectric's content resolver. query answers with a cursor built on exactly the caller's
 * projection. The write and type methods change nothing.
 */
package cn.obtezo.model.voice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.shadows.ShadowContentResolver;

/** The phone book a test fills: the contacts provider answers with its phone rows. */
final class PhoneBook extends ContentProvider {
	private final String[][] people;

	private PhoneBook(String[][] people) {
		this.people = people;
	}

	/** Name and number pairs. */
	static void register(String... nameNumber) {
		// An odd count drops the last, unpaired name: five arguments give two people.
		String[][] people = new String[nameNumber.length / 2][];
		for (int i = 0; i < people.length; i++) {
			people[i] = new String[] { nameNumber[2 * i], nameNumber[2 * i + 1] };
		}
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new PhoneBook(people));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The caller must pass a projection, since its length sizes every row below.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < people.length; i++) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				String column = projection[c];
				if (Phone.DISPLAY_NAME.equals(column)) row[c] = people[i][0];
				else if (Phone.NUMBER.equals(column)) row[c] = people[i][1];
				else if (Phone.SORT_KEY_PRIMARY.equals(column) || Phone.LOOKUP_KEY.equals(column)) row[c] = people[i][0];
				else row[c] = i + 1;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
