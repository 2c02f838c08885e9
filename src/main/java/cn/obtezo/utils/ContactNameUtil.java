package cn.obtezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

public class ContactNameUtil {

	/**
	 * Name of the phone-book contact with this number (matched as the phone book matches numbers);
	 * "" when there is none.
	 */
	public String getContackNameByPhone(Context context, String phone) {
		String name = "";
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		// A null cursor leaves the name as "".
		if (cursor != null) {
			// When several contacts share the number, only the first match is used.
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
}
