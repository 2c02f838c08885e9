/*
 * Rows are recycled through the ViewHolder stored as each view's tag, so the three findViewById
 * lookups run only when a row is first inflated; later binds just set text and image. The
 * constructor keeps the caller's list reference rather than a copy, so changes made to that list
 * show after the next notifyDataSetChanged.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.phone.CallLog;

import java.util.List;

/**
 * Adapter for the call log; one row per CallLog with its name (or number), date and a call-type
 * icon.
 */
public class CallLogAdapter extends BaseAdapter {
	private List<CallLog> mCallLogList = null;
	private Context mContext = null;
	private LayoutInflater inflater = null;

	public static class ViewHolder {
		TextView name;
		TextView date;
		ImageView type;
	}

	public CallLogAdapter(List<CallLog> list, Context c) {
		mCallLogList = list;
		mContext = c;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps the list but does not call notifyDataSetChanged; the caller must, or the view keeps
	 * its old rows and count.
	 */
	public void setListItem(List<CallLog> list) {
		mCallLogList = list;
	}

	public int getCount() {
		// A null list is treated as empty.
		return null != mCallLogList ? mCallLogList.size() : 0;
	}

	/**
	 * Expects a non-null list and 0 <= position < getCount(); List.get throws otherwise.
	 */
	public Object getItem(int position) {
		return mCallLogList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// With a null root, the parent does not apply the row root's layout params.
			convertView = inflater.inflate(R.layout.phone_calllog_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.result_name);
			holder.date = (TextView) convertView.findViewById(R.id.result_address);
			holder.type = (ImageView) convertView.findViewById(R.id.calllog_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CallLog callLog = mCallLogList.get(position);
		holder.name.setText(callLog.getName());
		holder.date.setText(callLog.getDate());
		// Every type except outgoing and missed, including values with no icon of their own, shows
		// the incoming icon.
		switch (callLog.getType()) {
		case Calls.OUTGOING_TYPE:
			holder.type.setImageResource(R.drawable.ic_phone_outgoing);
			break;
		case Calls.MISSED_TYPE:
			holder.type.setImageResource(R.drawable.ic_phone_missed);
			break;
		default:
			holder.type.setImageResource(R.drawable.ic_phone_incoming);
			break;
		}
		return convertView;
	}
}
