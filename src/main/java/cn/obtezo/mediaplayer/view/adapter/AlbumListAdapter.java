/*
 * Binds a list of Album objects to skinned list rows for an Android list view. The constructor and
 * setArrayList hold the list, and getCount, getItem and getView read it under the adapter's own
 * monitor, so a list swap cannot land in the middle of a row bind. Each row shows the album's
 * title and artist, plus an indicator that is visible only when the title equals the album-name
 * text held by the shared ViewModel. getPlayingPosition searches the list for that same title.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public class AlbumListAdapter extends ListAdapter {
	
	//视图模块，处理文本视图数据
	TextViewData data = null;
	
	//记录专辑列表
	private ArrayList<Album> albums = null;
	

	public AlbumListAdapter(ArrayList<?> arrayList) {
		super(arrayList);
		// Unchecked cast: the list is assumed to hold Album objects, and a wrong element type
		// fails only when an element is read as an Album.
		albums = (ArrayList<Album>) arrayList;
	}
	
	public void setArrayList(ArrayList<?> arrayList){
		synchronized (this) {
			// Only this class's reference is replaced; the list field in ListAdapter keeps the
			// list given to the constructor.
			this.albums = (ArrayList<Album>) arrayList;
		}
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return this.albums.size();
		}
	}

	@Override
	public Album getItem(int position) {
		synchronized (this) {
			// position must lie in 0..getCount()-1, otherwise ArrayList.get throws
			// IndexOutOfBoundsException.
			return this.albums.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow rows rather than albums when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated from the skin layout only when no recycled view is given. Its tagged
		// children are looked up once and kept in a ViewHolder stored on the row, so recycled rows
		// skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = SkinResource.getSkinLayoutViewByName("list_item_common_album");
			holder.icon = (ImageView) convertView.findViewWithTag("list_item_icon");
			holder.title = (TextView) convertView.findViewWithTag("list_item_top_line");
			holder.artist = (TextView) convertView.findViewWithTag("list_item_bottom_line");
			holder.indicator = (ImageView) convertView.findViewWithTag("list_item_indicator");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		synchronized (this) {
			if (holder.icon != null) {
				holder.icon.setImageResource(getIconBackgroundResource(position));
			}
			// With both text lines present, title and artist go on separate lines; a layout with
			// only the top line shows "artist - title" instead.
			if (holder.title != null && holder.artist != null) {
				holder.title.setText(albums.get(position).getTitle());
				holder.artist.setText(albums.get(position).getArtist());
			} else if (holder.title != null) {
				holder.title.setText(albums.get(position).getArtist() + " - "+ albums.get(position).getTitle());
			}
			// Visibility is set on every bind, GONE included, because a recycled row may still
			// show the indicator from the album it held before.
			if (holder.indicator != null) {
				holder.indicator.setVisibility(indicatorVisibility(position, albums));
			}
		}

		return convertView;
	}
	
	private ColorStateList getTextColorResource(int position) {
		if(isPlaying(position)){
			return SkinResource.getSkinColorStateList("track_play_textcolor_selector");
		}else{
			return SkinResource.getSkinColorStateList("track_textcolor_selector");
		}
	}
	
	private int getIconBackgroundResource(int position) {
		return SkinResource.getSkinDrawableIdByName("ablum_icon_selector");
	}
	
	private String getStringProperty(int propertyID){
		// The TextViewData is fetched on the first call and reused afterwards; every call in this
		// class passes the album-name id, so the cached object matches. With no such data the
		// method returns an empty string rather than null.
		if(data == null)
			data = (TextViewData) mViewModel.getViewDataProperty(propertyID&Ctag.TAG_REMOVE_METHOD_MASK);
		return data==null ? "" : data.getText();
	}
	
	private boolean isPlaying(int position){
		//当前播放的专辑名
		String albumName = getStringProperty(Ctag.FLY_TEXT_VIEW_ALBUMNAME);
		if(albumName != null && albumName.equals(albums.get(position).getTitle()))
			return true;
		return false;
	}
	
	/**
	 * Returns GONE unless the current album name equals this row's title; getView passes the
	 * adapter's own list as albums.
	 */
	private int indicatorVisibility(int position, ArrayList<Album> albums){
		int visibility = View.GONE;
		String albumName = getStringProperty(Ctag.FLY_TEXT_VIEW_ALBUMNAME);
		if(albumName != null && albumName.equals(albums.get(position).getTitle()))
			visibility = View.VISIBLE;
		return visibility;
	}
	
	@Override
	public int getPlayingPosition() {
		// Linear search for the first album whose title equals the playing album name, so with
		// duplicate titles the first wins. With no match the previous mPlayingPosition is returned
		// unchanged (0 before any match). For example, with titles [A, B, C] and B playing it
		// returns 1, and if D plays next it still returns 1.
		String albumName = getStringProperty(Ctag.FLY_TEXT_VIEW_ALBUMNAME);
		if(albumName!=null){
			for(int i=0; i<albums.size(); i++){
				if(albumName.equals(albums.get(i).getTitle())){
					mPlayingPosition = i;
					break;
				}
			}
		}
		return mPlayingPosition;
	}
	
	/**
	 * Cached child views of one row; any may be null when the skin layout has no view with that
	 * tag.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView artist;
		ImageView indicator;
	}
	
}
