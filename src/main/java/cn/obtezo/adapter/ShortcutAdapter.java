/*
 * Each bind picks the icon and label source from appFlag. For FLAG_INNER_APP entries, appName is
 * only a key that AppInfoUtil turns into a drawable resource and a display name through the
 * Context. Cells are recycled through a ViewHolder kept in the view tag.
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
import cn.obtezo.entity.AppInfo;
import cn.obtezo.utils.AppInfoUtil;

import java.util.List;

/**
 * Grid of apps to choose from; one cell per AppInfo with its icon and name. Built-in apps (flag 1)
 * take both from AppInfoUtil, installed apps (flag 2) from the AppInfo itself.
 */
public class ShortcutAdapter extends BaseAdapter {
	private List<AppInfo> mAppList = null;
	private Context mContext = null;
	private LayoutInflater inflater = null;

	public static class ViewHolder {
		ImageView icon;
		TextView name;
	}

	public ShortcutAdapter(List<AppInfo> list, Context c) {
		mAppList = list;
		mContext = c;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return null != mAppList ? mAppList.size() : 0;
	}

	public Object getItem(int position) {
		// Expects a non-null list and an in-range position; List.get throws otherwise.
		return mAppList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_info_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppInfo appInfo = mAppList.get(position);
		// Every flag other than FLAG_INNER_APP takes the else branch, so those entries need
		// appIcon set; a null drawable leaves the cell without an icon.
		if (appInfo.appFlag == AppInfo.FLAG_INNER_APP) {
			holder.icon.setImageResource(AppInfoUtil.getAppIconRes(appInfo.appName));
			holder.name.setText(AppInfoUtil.getAppName(mContext, appInfo.appName));
		} else {
			holder.icon.setImageDrawable(appInfo.appIcon);
			holder.name.setText(appInfo.appName);
		}
		return convertView;
	}
}
