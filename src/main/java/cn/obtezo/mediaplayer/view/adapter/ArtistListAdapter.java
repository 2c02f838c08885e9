/*
 * Binds a list of Artist objects to skinned list rows, showing each artist's name and a song count
 * built from a skin string. The list reference is swapped by setArrayList and read by getCount,
 * getItem and getView under the adapter's monitor. A row's indicator is visible when its name
 * equals the artist-name text in the shared ViewModel, and getPlayingPosition finds the first row
 * with that name.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public class ArtistListAdapter extends ListAdapter {

	//视图模块，处理文本视图数据
	TextViewData data = null;
	
	//记录歌手列表
	private ArrayList<Artist> artists = null;

	public ArtistListAdapter(ArrayList<?> arrayList) {
		super(arrayList);
		// Unchecked cast: elements are assumed to be Artist objects.
		artists = (ArrayList<Artist>) arrayList;
	}
	
	public void setArrayList(ArrayList<?> arrayList) {
		synchronized (this) {
			// Replaces only this class's reference; ListAdapter's list field keeps the
			// constructor's list.
			this.artists = (ArrayList<Artist>) arrayList;
		}
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return this.artists.size();
		}
	}

	@Override
	public Artist getItem(int position) {
		synchronized (this) {
			// position must be within 0..getCount()-1, or ArrayList.get throws
			// IndexOutOfBoundsException.
			return artists.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Without a recycled view, a new row is built from the skin layout and its tagged children
		// are cached in a ViewHolder on the row. The null checks below exist because a skin layout
		// may omit any of them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = SkinResource.getSkinLayoutViewByName("list_item_common_artist");
			holder.icon = (ImageView) convertView.findViewWithTag("list_item_icon");
			holder.title = (TextView) convertView.findViewWithTag("list_item_top_line");
			holder.count = (TextView) convertView.findViewWithTag("list_item_bottom_line");
			holder.indicator = (ImageView) convertView.findViewWithTag("list_item_indicator");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		synchronized (this) {
			if (holder.icon != null) {
				holder.icon.setImageResource(getIconBackgroundResource(position));
			}
			String count = SkinResource.getSkinStringByName("artist_total_songs");
			// Every "1" character in the skin string is replaced by the artist's child count. For
			// example, a template "1 songs" with a count of 12 becomes "12 songs".
			count = count.replace("1", String.valueOf(artists.get(position).getChildCount()));
			if (holder.title != null && holder.count != null) {
				holder.title.setText(artists.get(position).getName());
				holder.count.setText(count);
			} else if (holder.title != null) {
				holder.title.setText(artists.get(position).getName() + " - " + count);
			}
			if (holder.indicator != null) {
				// Visibility is set on every bind so a recycled row does not keep a stale
				// indicator.
				holder.indicator.setVisibility(indicatorVisibility(position));
			}
			return convertView;
		}
	}
	
	private ColorStateList getTextColorResource(int position) {
		if(isPlaying(position)){
			return SkinResource.getSkinColorStateList("track_play_textcolor_selector");
		}else{
			return SkinResource.getSkinColorStateList("track_textcolor_selector");
		}
	}
	
	private int getIconBackgroundResource(int position) {
		return SkinResource.getSkinDrawableIdByName("artist_icon_selector");
	}
	
	private String getStringProperty(int propertyID){
		if(data == null)
			data = (TextViewData) mViewModel.getViewDataProperty(propertyID&Ctag.TAG_REMOVE_METHOD_MASK);
		return data==null ? "" : data.getText();
	}
	
	private boolean isPlaying(int position){
		//当前播放的歌手名
		String artistName = getStringProperty(Ctag.FLY_TEXT_VIEW_ATRTISTNAME);
		if(artistName != null && artistName.equals(artists.get(position).getName()))
			return true;
		return false;
	}
	
	private int indicatorVisibility(int position){
		int visibility = View.GONE;
		// Returns GONE unless the playing artist name equals this row's artist name.
		String artistName = getStringProperty(Ctag.FLY_TEXT_VIEW_ATRTISTNAME);
		if(artistName != null && artistName.equals(artists.get(position).getName()))
			visibility = View.VISIBLE;
		return visibility;
	}
	
	@Override
	public int getPlayingPosition() {
		// Returns the first index whose name matches; with no match it leaves mPlayingPosition as
		// it was. For example, with names [X, Y] and Y playing it returns 1, and if a name absent
		// from the list plays next it still returns 1.
		String artistName = getStringProperty(Ctag.FLY_TEXT_VIEW_ATRTISTNAME);
		if(artistName!=null){
			for(int i=0; i<artists.size(); i++){
				if(artistName.equals(artists.get(i).getName())){
					mPlayingPosition = i;
					break;
				}
			}
		}
		return mPlayingPosition;
	}
	
	/**
	 * Cached child views of one artist row; any field may be null if the skin layout lacks that
	 * tag.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView count;
		ImageView indicator;
	}
}
