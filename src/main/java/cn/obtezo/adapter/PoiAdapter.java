package cn.obtezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.changanhud.R;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Adapter for POI search results; each row shows the place name and its address. Results of a
 * voice request are numbered from 1, as the HUD lists them, so a place can be chosen by number.
 */
public class PoiAdapter extends BaseAdapter {
	/**
	 * Background of the chosen row; every other row is set to transparent on bind.
	 */
	private static final int SELECTED_BG = Color.rgb(247, 247, 247);
	private List<PoiItem> mList = null;
	private Context mContext = null;
	private LayoutInflater inflater = null;
	private boolean mIsVoice = false;
	/**
	 * -1 matches no position, so no row is highlighted.
	 */
	private int mSelectedItem = -1;

	public static class ViewHolder {
		TextView name;
		TextView address;
	}

	public PoiAdapter(List<PoiItem> list, Context c) {
		this(list, c, false);
	}

	public PoiAdapter(List<PoiItem> list, Context c, boolean isVoice) {
		mList = list;
		mContext = c;
		mIsVoice = isVoice;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * A new list clears the selected row. The caller must call notifyDataSetChanged for the view to
	 * update; a null list shows no rows.
	 */
	public void setListItem(List<PoiItem> list) {
		mList = list;
		mSelectedItem = -1;
	}

	/**
	 * Marks the row at position as the chosen one. Only one row keeps the highlight when the rows
	 * are bound again.
	 */
	public void setSeletItem(int position, View itemView) {
		mSelectedItem = position;
		// Colours the tapped view at once; the rebind from notifyDataSetChanged then clears the
		// highlight from every other row.
		itemView.setBackgroundColor(SELECTED_BG);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null != mList ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position past the end gives null instead of throwing.
		return null != mList && position < mList.size() ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.poi_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.result_name);
			holder.address = (TextView) convertView.findViewById(R.id.result_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoiItem item = mList.get(position);
		if (mIsVoice) {
			// Voice results count from 1: position 0 shows as "1 " followed by the title.
			holder.name.setText((position + 1) + " " + item.getTitle());
		} else {
			holder.name.setText(item.getTitle());
		}
		holder.address.setText(item.getSnippet());
		// Set on every bind, because a recycled view may still carry the highlight of another
		// position.
		convertView.setBackgroundColor(position == mSelectedItem ? SELECTED_BG : Color.TRANSPARENT);

		return convertView;
	}
}
