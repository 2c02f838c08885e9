/*
 * Binds a list of Folder objects to skinned list rows, showing each folder's name, path and child
 * count. setArrayList swaps the list, and getCount, getItem and getView read it while holding the
 * adapter's monitor, so a swap and a bind never interleave. A row is marked as playing when its
 * path equals the parent-path text held by the shared ViewModel. getPlayingPosition searches for
 * that path and falls back to its last result when none matches.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public class FolderListAdapter extends ListAdapter {
	
	//视图模块，处理文本视图数据
	TextViewData data = null;
	
	//记录文件夹列表
	private ArrayList<Folder> folders = null;

	public FolderListAdapter(ArrayList<?> arrayList) {
		super(arrayList);
		// Unchecked cast: elements are assumed to be Folder objects.
		folders = (ArrayList<Folder>) arrayList;
	}
	
	public void setArrayList(ArrayList<?> arrayList){
		synchronized (this) {
			// Only this class's reference changes; ListAdapter's list field still refers to the
			// constructor's list.
			this.folders = (ArrayList<Folder>) arrayList;
		}
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return this.folders.size();
		}
	}

	@Override
	public Folder getItem(int position) {
		synchronized (this) {
			// position must be within 0..getCount()-1, or ArrayList.get throws
			// IndexOutOfBoundsException.
			return folders.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Without a recycled row, a new one is built from the skin layout and its tagged children
		// are cached in a ViewHolder on the row. Any of them may be missing, hence the null checks
		// below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = SkinResource.getSkinLayoutViewByName("list_item_common_folder");
			holder.icon = (ImageView) convertView.findViewWithTag("list_item_icon");
			holder.name = (TextView) convertView.findViewWithTag("list_item_top_line");
			holder.path = (TextView) convertView.findViewWithTag("list_item_bottom_line");
			// The child count is shown in the view tagged as the duration slot of the shared row
			// layout.
			holder.count = (TextView) convertView.findViewWithTag("list_item_duration");
			holder.indicator = (ImageView) convertView.findViewWithTag("list_item_indicator");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		synchronized (this) {
			if (holder.icon != null) {
				holder.icon.setImageResource(getIconBackgroundResource(position));
			}
			if (holder.name != null && holder.path != null) {
				holder.name.setText(folders.get(position).getName());
				holder.path.setText(folders.get(position).getPath());
			} else if (holder.name != null) {
				holder.name.setText(folders.get(position).getName() + " - "+ folders.get(position).getPath());
			}
			if (holder.count != null) {
				// Set visible on each bind, since the view's visibility is not otherwise set here.
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(String.valueOf(folders.get(position).getChildCount()));
			}
			if (holder.indicator != null) {
				// Recomputed on every bind so a recycled row never keeps another folder's
				// indicator.
				holder.indicator.setVisibility(indicatorVisibility(position));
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
		return SkinResource.getSkinDrawableIdByName("folder_icon_selector");
	}
	
	private String getStringProperty(int propertyID){
		if(data == null)
			data = (TextViewData) mViewModel.getViewDataProperty(propertyID&Ctag.TAG_REMOVE_METHOD_MASK);
		return data==null ? "" : data.getText();
	}
	
	private boolean isPlaying(int position){
		//当前播放文件所在的文件夹路径
		String path = getStringProperty(Ctag.FLY_TEXT_VIEW_PARENT_PATH);
		if(path != null && path.equals(folders.get(position).getPath()))
			return true;
		return false;
	}
	
	private int indicatorVisibility(int position){
		int visibility = View.GONE;
		String path = getStringProperty(Ctag.FLY_TEXT_VIEW_PARENT_PATH);
		// Matches on the full path rather than the name, so two folders with the same name are
		// told apart.
		if(path != null && path.equals(folders.get(position).getPath()))
			visibility = View.VISIBLE;
		return visibility;
	}
	
	@Override
	public int getPlayingPosition() {
		// Returns the first folder whose path equals the parent path of the playing file. If none
		// matches, the last stored index (initially 0) is returned unchanged.
		String folderPath = getStringProperty(Ctag.FLY_TEXT_VIEW_PARENT_PATH);
		if(folderPath!=null){
			for(int i=0; i<folders.size(); i++){
				if(folderPath.equals(folders.get(i).getPath())){
					mPlayingPosition = i;
					break;
				}
			}
		}
		return mPlayingPosition;
	}
	
	/**
	 * Cached child views of one folder row; each may be null when the skin layout has no matching
	 * tag.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView path;
		TextView count;
		ImageView indicator;
	}
	
}
