/*
 * Lists local tracks for selection. updateUI handles two kinds of update. BROWSER_LIST_LOCALTRACK
 * data rebuilds a LocationTrackListAdapter and jumps to the playing row. FLY_TEXT_VIEW_FILE_PATH
 * refreshes the existing adapter and smooth-scrolls to that row. Tapping a row reports its
 * position under BROWSER_LIST_LOCALTRACK and then opens the playback screen. The activity finishes
 * itself when the track data is missing or empty, and on back.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.ListViewData;
import cn.obtezo.mediaplayer.view.adapter.ListAdapter;
import cn.obtezo.mediaplayer.view.adapter.LocationTrackListAdapter;
import cn.obtezo.myview.Flog;

import java.util.ArrayList;

public class TrackBrowserActivity extends BaseListActivity implements
		View.OnClickListener {
	public static final String TAG = "TrackBrowserActivity";

	View rootView;

	private ListView mListView;
	private Button mBackButton;
	private RelativeLayout mScanningLayout;

	private ListAdapter mCurListAdapter;

	private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onViewItemEvent(Ctag.BROWSER_LIST_LOCALTRACK, position);
			MediaBrowserActivity
					.startMusicPalybackActivity(TrackBrowserActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.layout_tracks, null);
		setContentView(rootView);
		initView();
	}

	private void initView() {
		// The list view is used without a null check, so the layout must have a view tagged
		// "list"; the back button is optional.
		mListView = (ListView) rootView.findViewWithTag(VTAG.LISTACTIVITY_LISTVIEW);
		mListView.setOnItemClickListener(mListItemClick);
		mBackButton = (Button) rootView.findViewWithTag(VTAG.TRACK_BROWSER_BTN_BACK);
		mScanningLayout = (RelativeLayout) rootView.findViewWithTag(VTAG.TRACK_BROWSER_RL_SCANNING);

		if (mBackButton != null) {
			mBackButton.setOnClickListener(this);
		}

		// Only the track list tag is registered here, although updateUI also has a case for
		// FLY_TEXT_VIEW_FILE_PATH.
		mTagsUpdate = new int[] {

		Ctag.BROWSER_LIST_LOCALTRACK,

		};
	}

	@Override
	protected View getRootLayout() {
		return rootView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes at once. Every key, back included, returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The tag is cast to String, so the clicked view's tag must be a String or null; in this
		// class only the back button is given this listener.
		String tag = (String) v.getTag();
		if (VTAG.TRACK_BROWSER_BTN_BACK.equals(tag)) {
			finish();
		}
	}

	@Override
	protected void updateUI(int tagWithMethod) {
		// Unlike the playback screen, this switch matches only the low 24 bits, so any method byte
		// on BROWSER_LIST_LOCALTRACK or FLY_TEXT_VIEW_FILE_PATH reaches the same case.
		int tag = Ctag.TAG_REMOVE_METHOD_MASK & tagWithMethod;
		switch (tag) {
		case Ctag.BROWSER_LIST_LOCALTRACK:
			updateListView(tag);
			break;
		// Acts only once an adapter exists, which needs at least one non-empty track list update
		// first.
		case Ctag.FLY_TEXT_VIEW_FILE_PATH:
			if (mCurListAdapter != null) {
				mCurListAdapter.notifyDataSetChanged();
				mListView.smoothScrollToPosition(mCurListAdapter
						.getPlayingPosition());
			}
			break;
		}
	}

	/**
	 * Null data and a null or empty list both close the activity. A real list gets a new adapter,
	 * so nothing from an earlier adapter carries over. setSelection then jumps straight to the
	 * playing row, without the smooth scroll used for path changes.
	 */
	private void updateListView(int tag) {
		Flog.d("L", "TrackBrowserActivity-->updateListView()"
				+ Integer.toHexString(tag));
		BaseViewData data = mViewModel.getViewDataProperty(tag);

		if (data == null) {
			Flog.d("L", "TrackBrowserActivity-->updateListView() data == null");
			finish();
			return;
		}

		@SuppressWarnings("unchecked")
		ArrayList<Object> list = (ArrayList<Object>) ((ListViewData) data)
				.getArray();

		if (list == null || list.size() == 0) {
			Flog.d("L",
					"TrackBrowserActivity-->updateListView() list==null || list.size()==0");
			mListView.setVisibility(View.GONE);
			finish();
			return;
		}

		mListView.setVisibility(View.VISIBLE);
		mScanningLayout.setVisibility(View.GONE);
		mCurListAdapter = new LocationTrackListAdapter(list);
		mListView.setAdapter(mCurListAdapter);
		mListView.setSelection(mCurListAdapter.getPlayingPosition());
	}
	
	String ACTION_BACK_TO_HOME = "cn.obtezo.carassist.intent.LAUNCH";
	
	/**
	 * Same tag dispatch as the playback screen: "0702" launches ACTION_BACK_TO_HOME and
	 * "virtual_light" opens ScreenOffActivity in a new task.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String str = v.getTag().toString();
			// 返回到汽车助手
			if (str.equals("0702")) {
				Intent intent = new Intent(ACTION_BACK_TO_HOME);
				startActivity(intent);
			} //息屏
			else if (str.equals("virtual_light")) {
				Log.d("test", "onClk light");
				Intent intent = new Intent(TrackBrowserActivity.this, ScreenOffActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	};
}
