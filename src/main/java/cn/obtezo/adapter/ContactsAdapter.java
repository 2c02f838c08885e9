/*
 * Binds a list of Contact entries to rows that show a name line and a number line, reusing
 * inflated rows through a ViewHolder kept in each row's tag. One selected position, set through
 * setSelectedPos, gets a solid highlight colour while every other row uses the selector drawable.
 * setContactListItem only swaps the list reference, so the caller has to trigger a refresh for the
 * new list to appear.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.phone.Contact;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
	public static final int TYPE_CALLLOG = 0;
	public static final int TYPE_CONTACT = 1;
	private List<Contact> mContactList = null;
	private Context mContext = null;
	private LayoutInflater inflater = null;
	

	public static class ViewHolder {
		TextView name;
		TextView number;
	}

	public ContactsAdapter(List<Contact> list, Context c) {
		mContactList = list;
		mContext = c;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setContactListItem(List<Contact> list) {
		mContactList = list;
	}

	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return null != mContactList ? mContactList.size() : 0;
	}

	public Object getItem(int position) {
		// A null list or a position at or past the end gives null instead of throwing.
		return null != mContactList && position < mContactList.size() ? mContactList.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPos is called.
	 */
	int selectedPos = -1;

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.phone_contact_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.result_name);
			holder.number = (TextView) convertView.findViewById(R.id.result_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the background, so a recycled row never keeps the highlight of the
		// position it showed before.
		if (position == selectedPos) {
			Log.d("contact", "position == selectedPos:" + position);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.item_pressed));
		} else {
			convertView.setBackgroundResource(R.drawable.listitem_selector);
		}

		String name = mContactList.get(position).getName();
		String number = mContactList.get(position).getNumber();
		// If either field is null the name line reads the placeholder text. When name equals
		// number the name line is left empty.
		if (name == null || number == null) {
			holder.name.setText("未知");
		} else {
			if(!name.equals(number)) {
				holder.name.setText(name);
			} else {
				holder.name.setText("");
			}
		}
		// The number is shown as it is, even when the name line got the placeholder.
		holder.number.setText(number);

		return convertView;
	}
	
	public void setSelectedPos(int pos) {
		Log.d("contact", "setSelectedPos:"+pos);
		selectedPos = pos;
		// Invalidating makes the list rebuild its rows, so the highlight moves to the new
		// position.
		notifyDataSetInvalidated();
	}
}
