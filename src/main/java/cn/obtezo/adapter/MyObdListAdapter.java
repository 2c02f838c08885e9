/*
 * Shows a list of strings as single-text rows and, when a row is clicked, looks that string up
 * through the OBD DAO. The record's fields are pushed into the shared ViewModel, which then jumps
 * to page 32. getView stores each row's position as the tag of its title view. The click listener
 * is attached once, when the row is inflated, and reads that tag back, so a recycled row resolves
 * to the item it currently shows.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.entity.MyObdItemData;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;

public class MyObdListAdapter extends BaseAdapter {
	private static final String TAG = MyObdListAdapter.class.getSimpleName();
	private Context m_context;
	private List<String> m_listData;

	public static class ViewHolder {
		TextView title;
	}


	public MyObdListAdapter(Context context, List<String> objects) {
		m_context = context;
		m_listData = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.obd_list_item_view, null);
			holder = new ViewHolder();
			holder.title  = (TextView) convertView.findViewById(R.id.obd_list_item_title);
			convertView.setTag(holder);
			// The listener outlives this call and is never re-attached, so it reads the holder
			// rather than the position argument.
			final ViewHolder clickHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = m_listData.get(Integer.parseInt(clickHolder.title.getTag().toString()));
					OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
					if (obdDao != null) {
						MyObdItemData data = obdDao.getObdItemData(title);
						// A title with no stored record leaves the ViewModel properties and the
						// current page unchanged.
						if (data != null) {
							ViewModel.getIns().setViewProperty(R.id.obd_discription_title, title);
							ViewModel.getIns().setViewProperty(R.id.obd_discription_text_chinese_name, data.m_strChineseName);
							ViewModel.getIns().setViewProperty(R.id.obd_discription_text_english_name, data.m_strEnglishName);
							ViewModel.getIns().setViewProperty(R.id.obd_discription_text_text_obd_explain, data.m_strCategory);
							ViewModel.getIns().setViewProperty(R.id.obd_discription_text_obd_about, data.m_strDiscription);
							
							// The jump runs only after all five properties have been set.
							ViewModel.getIns().jumpPage(32);
						}
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String item = m_listData.get(position);
		if (item != null) {
			holder.title.setText(item);
			// The tag is updated only for non-null items.
			holder.title.setTag(position);
		}
		
		return convertView;
	}
	
	public void setListData(List<String> objects) {
		m_listData = objects;
		// Unlike ContactsAdapter, replacing the list here refreshes the view at once.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// m_listData must not be null; there is no empty fallback as in the other adapters.
		return m_listData.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
