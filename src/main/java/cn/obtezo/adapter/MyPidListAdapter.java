/*
 * Rows are recycled through a ViewHolder kept as the view tag, and each bind copies strName and
 * strValue straight into the two TextViews.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.entity.PID;

import java.util.List;

/**
 * Lists live PID readings, one row per PID with its name and value.
 */
public class MyPidListAdapter extends BaseAdapter {
	private Context m_context;
	private List<PID> m_listData;

	public static class ViewHolder {
		TextView name;
		TextView value;
	}

	public MyPidListAdapter(Context context, List<PID> objects) {
		m_context = context;
		m_listData = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the parent does not apply the row root's layout
			// params.
			convertView = LayoutInflater.from(m_context).inflate(R.layout.pid_list_item_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.pid_tv_name);
			holder.value = (TextView) convertView.findViewById(R.id.pid_tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PID pid = m_listData.get(position);
		holder.name.setText(pid.strName);
		holder.value.setText(pid.strValue);
		return convertView;
	}

	/**
	 * Unlike a plain setter, this refreshes the view at once; call it on the UI thread, since
	 * notifyDataSetChanged drives the list view.
	 */
	public void setListData(List<PID> objects) {
		m_listData = objects;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null != m_listData ? m_listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Expects a non-null list and an index below getCount(); List.get throws otherwise.
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
