package cn.obtezo.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts and call log as their providers answer the app: phone numbers with their
 * contact's name (Phone.CONTENT_URI), the phone-number lookup (PhoneLookup), and the calls
 * (Calls.CONTENT_URI), kept in SQLite. A test puts rows in through the content resolver.
 */
public class PhoneBook extends ContentProvider {
	/**
	 * Each provider instance has its own in-memory database, created in onCreate.
	 */
	private SQLiteDatabase db;

	/** Registers the contacts and call-log providers with Robolectric's content resolver. */
	public static void install() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneBook.class, android.provider.CallLog.AUTHORITY);
	}

	/** A contact with one number; its sort key is its name's pinyin, as the phone book sorts. */
	public static void addContact(int id, String name, String sortKey, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.CONTACT_ID, id);
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.SORT_KEY_PRIMARY, sortKey);
		v.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	/** A call of a Calls type (incoming, outgoing, missed) at the given time. */
	public static void addCall(String number, String cachedName, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.CACHED_NAME, cachedName);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		// The column names equal the values of the Phone constants (data1 is Phone.NUMBER,
		// sort_key is SORT_KEY_PRIMARY), so inserted values and the app's projections line up by
		// name.
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
				+ " sort_key TEXT, data1 TEXT, photo_id INTEGER DEFAULT 0, lookup TEXT)");
		// These columns equal the Calls constants NUMBER, CACHED_NAME, TYPE and DATE.
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		// Only the call-log authority reaches the calls table; every other authority is answered
		// from phones.
		return android.provider.CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "phones";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A phone-lookup URI ends in the number. It is matched exactly against data1, and only
		// display_name comes back, whatever projection was asked for.
		if (uri.getPathSegments().get(0).equals("phone_lookup")) {
			return db.rawQuery("SELECT display_name FROM phones WHERE data1 = ?",
					new String[] { uri.getLastPathSegment() });
		}
		// The path is ignored here. Selection, arguments and order go straight to SQLite.
		return db.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended. db.insert gives -1 when the row fails, so the URI then ends
		// in -1.
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}
}
