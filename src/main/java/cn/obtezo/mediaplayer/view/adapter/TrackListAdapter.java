/*
 * Binds a list of Track objects to skinned list rows, leaving the row layout to subclasses through
 * getItemLayout. setArrayList swaps the track list, and getCount, getItem and getView read it
 * while holding the adapter's monitor. Each row shows track name, artist and duration, and its
 * indicator is visible when the track's file path equals the file-path text in the shared
 * ViewModel. getPlayingPosition uses the same path match to find the playing row.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.mediaplayer.util.Helper;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public abstract class TrackListAdapter extends ListAdapter {

	//视图模块，处理文本视图数据
	TextViewData data = null;
	
	//记录歌曲列表
	private ArrayList<Track> tracks = null;
	
	public TrackListAdapter(ArrayList<?> arrayList) {
		super(arrayList);
		// Unchecked cast: elements are assumed to be Track objects.
		tracks = (ArrayList<Track>) arrayList;
	}
	
	public void setArrayList(ArrayList<?> arrayList){
		synchronized (this) {
			// Replaces only this class's reference; ListAdapter's list field keeps the list passed
			// to the constructor.
			this.tracks = (ArrayList<Track>) arrayList;
		}
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return this.tracks.size();
		}
	}

	@Override
	public Track getItem(int position) {
		synchronized (this) {
			// position must be within 0..getCount()-1, or ArrayList.get throws
			// IndexOutOfBoundsException.
			return this.tracks.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only when no recycled view is given does the subclass layout get built; its tagged
		// children are then cached in a ViewHolder on the row so later binds skip the lookups.
		if (convertView == null) {
			convertView = getItemLayout();
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewWithTag("list_item_icon");
			holder.trackName = (TextView) convertView.findViewWithTag("list_item_top_line");
			holder.artistName = (TextView) convertView.findViewWithTag("list_item_bottom_line");
			holder.duration = (TextView) convertView.findViewWithTag("list_item_duration");
			holder.play_indicator = (ImageView) convertView.findViewWithTag("list_item_indicator");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		synchronized (this) {
			if (holder.icon != null) {
				holder.icon.setImageResource(getIconBackgroundResource(position));
			}
			// Each text view is filled on its own, so a layout with only some of the tagged views
			// still shows what it has.
			if (holder.trackName != null) {
				holder.trackName.setText(tracks.get(position).getTrackName());
			}
			if (holder.artistName != null) {
				holder.artistName.setText(tracks.get(position).getArtistName());
			}
			if (holder.duration != null) {
				// The duration is converted with intValue() before formatting, and the view is
				// made visible on each bind so the time appears whenever the layout has that view.
				holder.duration.setText(Helper.secondsToString(tracks.get(position).getDuration().intValue()));
				holder.duration.setVisibility(View.VISIBLE);
			}

			if (holder.play_indicator != null) {
				// Set on every bind, GONE included, so a recycled row never keeps a previous
				// track's indicator.
				holder.play_indicator.setVisibility(indicatorVisibility(position));
			}
		}

		return convertView;
	}

	/**
	 * Called from getView only when there is no recycled row. The returned view should carry the
	 * tagged children that getView looks up, though any of them may be absent.
	 */
	public abstract View getItemLayout();

	private ColorStateList getTextColorResource(int position) {
		if (isPlaying(position)) {
			return SkinResource.getSkinColorStateList("track_play_textcolor_selector");
		} else {
			return SkinResource.getSkinColorStateList("track_textcolor_selector");
		}
	}

	private int getIconBackgroundResource(int position) {
		return SkinResource.getSkinDrawableIdByName("track_icon_selector");
	}

	private String getStringProperty(int propertyID) {
		if (data == null)
			data = (TextViewData) mViewModel.getViewDataProperty(propertyID & Ctag.TAG_REMOVE_METHOD_MASK);
		return data == null ? "" : data.getText();
	}

	private boolean isPlaying(int position) {
		//当前播放文件的路径
		String fileName = getStringProperty(Ctag.FLY_TEXT_VIEW_FILE_PATH);
		// Tracks are matched by full file path, so two tracks with the same name in different
		// folders are told apart.
		if (fileName != null && fileName.equals(tracks.get(position).getFilePath()))
			return true;
		return false;
	}

	private int indicatorVisibility(int position) {
		int visibility = View.GONE;
		String fileName = getStringProperty(Ctag.FLY_TEXT_VIEW_FILE_PATH);
		if (fileName != null && fileName.equals(tracks.get(position).getFilePath()))
			visibility = View.VISIBLE;
		return visibility;
	}

	@Override
	public int getPlayingPosition() {
		// Returns the index of the first track whose path equals the playing file's path. With no
		// match, the previous index (0 at first) is kept. For example, with paths [p0, p1, p2] and
		// p2 playing it returns 2; if a file not in this list plays next, it still returns 2.
		String fileName = getStringProperty(Ctag.FLY_TEXT_VIEW_FILE_PATH);
		if (fileName != null) {
			for (int i = 0; i < tracks.size(); i++) {
				if (fileName.equals(tracks.get(i).getFilePath())) {
					mPlayingPosition = i;
					break;
				}
			}

		}
		return mPlayingPosition;
	}

	/**
	 * Cached child views of one track row; any may be null when the layout from getItemLayout
	 * lacks that tag.
	 */
	class ViewHolder {
		ImageView icon;
		TextView trackName;
		TextView artistName;
		TextView duration;
		ImageView play_indicator;
	}

}
