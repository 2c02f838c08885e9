/*
 * Renders RouteDetailItem entries as rows that hold a turn icon, a road name and route info,
 * reusing rows through a ViewHolder stored in each row's tag. getView passes each item's numeric
 * icon type to getIconTypeRes to choose a drawable. setListItem only swaps the list reference, so
 * the caller has to call notifyDataSetChanged for the view to show the new items.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.entity.RouteDetailItem;

import java.util.List;

public class RouteDetailAdapter extends BaseAdapter {
	private List<RouteDetailItem> mList = null;
	private Context mContext = null;
	private LayoutInflater inflater = null;
	

	public static class ViewHolder {
		ImageView roadClass;
		TextView roadName;
		TextView roadInfo;
	}

	public RouteDetailAdapter(List<RouteDetailItem> list, Context c) {
		mList = list;
		mContext = c;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setListItem(List<RouteDetailItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return null != mList ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end, or a null list, give null.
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
			convertView = inflater.inflate(R.layout.route_detail_item, null);
			holder = new ViewHolder();
			holder.roadClass = (ImageView) convertView
					.findViewById(R.id.road_class);
			holder.roadName = (TextView) convertView
					.findViewById(R.id.road_name);
			holder.roadInfo = (TextView) convertView
					.findViewById(R.id.road_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is fetched once for each of the three fields it fills.
		holder.roadClass.setImageResource(getIconTypeRes(mList.get(position)
				.getIconType()));
		holder.roadName.setText(mList.get(position).getRouteName());
		holder.roadInfo.setText(mList.get(position).getRouteInfo());

		return convertView;
	}
	
	/**
	 * Maps icon type codes 2 to 8 and 11 to 14 to their own drawables. Code 9 and any unmatched
	 * value, for example 1, 10 or a negative number, keep the straight drawable. For example, 5
	 * gives ic_map_rightfront and 10 gives ic_map_staight.
	 */
	private int getIconTypeRes(int iconType) {
		// This default is what every unlisted code returns.
		int retResId = R.drawable.ic_map_staight;
		switch (iconType) {
		case 2:
			retResId = R.drawable.ic_map_left;
			break;
		case 3:
			retResId = R.drawable.ic_map_right;
			break;
		case 4:
			retResId = R.drawable.ic_map_leftfront;
			break;
		case 5:
			retResId = R.drawable.ic_map_rightfront;
			break;
		case 6:
			retResId = R.drawable.ic_map_leftback;
			break;
		case 7:
			retResId = R.drawable.ic_map_rightback;
			break;
		case 8:
			retResId = R.drawable.ic_map_turnaround;
			break;
		case 9:
			retResId = R.drawable.ic_map_staight;
			break;
		case 11:
			retResId = R.drawable.ic_map_enter_roundabout;
			break;
		case 12:
			retResId = R.drawable.ic_map_out_roundabout;
			break;
		case 13:
			retResId = R.drawable.ic_map_service_area;
			break;
		case 14:
			retResId = R.drawable.ic_map_tollgate;
			break;
		default:
			break;

		}
		return retResId;
	}
}
