/*
 * Track list adapter whose rows come from the skin layout "list_item_common"; all binding lives in
 * TrackListAdapter.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.view.View;

import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public class LocationTrackListAdapter extends TrackListAdapter {

	public LocationTrackListAdapter(ArrayList<?> arrayList) {
		super(arrayList);
	}

	@Override
	public View getItemLayout() {
		return SkinResource.getSkinLayoutViewByName("list_item_common"); 
	}

}
