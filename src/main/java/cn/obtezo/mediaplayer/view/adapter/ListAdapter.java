/*
 * Abstract base for the list adapters: takes the ViewModel singleton at construction and keeps the
 * last found playing row index.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.widget.BaseAdapter;

import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;

public abstract class ListAdapter extends BaseAdapter {
	
	protected ViewModel mViewModel = null;
	protected ArrayList<?> list;
	protected int mPlayingPosition;

	public ListAdapter( ArrayList<?> arrayList ) {
		mViewModel = ViewModel.getInstance();
		mPlayingPosition = 0;
		list = arrayList;
	}
	
	public abstract int getPlayingPosition();
}
