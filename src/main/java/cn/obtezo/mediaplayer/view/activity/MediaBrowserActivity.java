/*
 * Shows the media library as one of four tabbed lists (artist, album, folder, all tracks) and
 * turns list clicks into either a drill-down into TrackBrowserActivity or a jump to
 * MusicPlaybackActivity. Data arrives through updateUI, which strips method bits from a tag, reads
 * the matching view data, stores the list in mCurTrackList, picks one ViewState panel, switches
 * the tab and builds a fresh adapter. The current list type lives in the static
 * MediaApplication.mCurListType, shared by every instance; initView and onResume hand it to
 * onViewEvent. Clicks index into mCurTrackList, so it must match the adapter on screen.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.mediaplayer.module.viewdata.ListViewData;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.view.adapter.AlbumListAdapter;
import cn.obtezo.mediaplayer.view.adapter.AllTrackListAdapter;
import cn.obtezo.mediaplayer.view.adapter.ArtistListAdapter;
import cn.obtezo.mediaplayer.view.adapter.FolderListAdapter;
import cn.obtezo.mediaplayer.view.adapter.ListAdapter;
import cn.obtezo.myview.Flog;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public class MediaBrowserActivity extends BaseListActivity {
    public static final String TAG = "MediaBrowserActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.media_list, null);
        setContentView(rootView);

        // initView looks every view up inside rootView, so it must run after the layout is
        // inflated and assigned.
        initView();
        Flog.d("L", "onCreate()");
    }

    MediaApplication app;

    /**
     * Mutually exclusive screen states; updateViewState shows the one view for a state and hides
     * the rest.
     */
    private enum ViewState {

        Loading,

        NoDevice,

        NoData,

        Scanning,

        ListShow
    }

    private Button mArtistButton;

    private Button mAlbumButton;

    private Button mFolderButton;

    private Button mTrackButton;

    private TextView mHeaderTextView;

    private RelativeLayout mScanningLayout;

    private RelativeLayout mLoadingLayout;

    private TextView mNoDeviceText;

    private TextView mNoDataText;

    private FrameLayout mScanProgressLayout;

    private ListView mListView;

    private ListAdapter mCurListAdapter = null;

    private AllTrackListAdapter mAllTrackListAdapter = null;

    private FolderListAdapter mFolderListAdapter = null;

    private ArtistListAdapter mArtistListAdapter = null;

    private AlbumListAdapter mAlbumListAdapter = null;

    private int mParentListType;

    private ArrayList<?> mParentTrackList;

    /**
     * Holds Artist, Album or Folder objects depending on the list type, as cast in onItemClick;
     * null when no view data exists for the tag.
     */
    private ArrayList<?> mCurTrackList;

    View rootView;

    private void initView() {
        // Tab buttons are found by the list-type constant turned into a string, so the layout's
        // tags must match tagToString's output.
        mArtistButton = (Button) rootView.findViewWithTag(tagToString(Ctag.BROWSER_LIST_ARTIST));
        mAlbumButton = (Button) rootView.findViewWithTag(tagToString(Ctag.BROWSER_LIST_ALBUM));
        mFolderButton = (Button) rootView.findViewWithTag(tagToString(Ctag.BROWSER_LIST_FOLDER));
        mTrackButton = (Button) rootView.findViewWithTag(tagToString(Ctag.BROWSER_LIST_TRACK));

        mScanningLayout = (RelativeLayout) rootView.findViewWithTag("layout_scanning");
        mLoadingLayout = (RelativeLayout) rootView.findViewWithTag("layout_loading");
        mNoDeviceText = (TextView) rootView.findViewWithTag("textView_without_sdcard");
        mNoDataText = (TextView) rootView.findViewWithTag("textView_without_data");
        mHeaderTextView = (TextView) rootView.findViewWithTag("textView_header_prompt");
        mScanProgressLayout = (FrameLayout) rootView.findViewWithTag("layout_scanning_top");
        mListView = (ListView) rootView.findViewWithTag("list");
        mListView.setOnItemClickListener(mListItemClick);

        mTagsUpdate = new int[] {
                Ctag.SCAN_BOOL_SCAN,
                Ctag.SCAN_INT_SCAN_RESULT,
                Ctag.SCAN_STR_SCAN_PATH,
        };
        // initTab is called directly instead of snapToTab, because snapToTab skips the update when
        // the type is unchanged, and on a new screen the static type already equals the requested
        // one.
        initTab(MediaApplication.mCurListType);
        onViewEvent(MediaApplication.mCurListType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState()");
        outState.putSerializable("FlyMediaApplication.mCurListType",
                MediaApplication.mCurListType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Flog.d("L", "onResume()");
        // Asks for the current list again on every return to the screen, then jumps to the playing
        // row; the adapter stays null until updateUI has built one for a non-empty list.
        onViewEvent(MediaApplication.mCurListType);
        if (mCurListAdapter != null)
            mListView.setSelection(mCurListAdapter.getPlayingPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Flog.d("L", "onPause()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Flog.d("L", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flog.d("L", "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Flog.d("L", "onDestroy()");
    }

    private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Branches on the static list type, not on the adapter, so mCurTrackList must hold
            // elements of the matching class or the cast fails.
            switch (MediaApplication.mCurListType) {
            case Ctag.BROWSER_LIST_ARTIST: {
                // Example: clicking row 2 in the artist list reads mCurTrackList.get(2).getName(),
                // forwards that name to the view model with the artist tag, then opens
                // TrackBrowserActivity with it.
                String title = ((Artist) mCurTrackList.get(position)).getName();
                mParentListType = MediaApplication.mCurListType;
                onViewItemEvent(MediaApplication.mCurListType, title);
                startTrackBrowserActivity(title);
                break;
            }
            case Ctag.BROWSER_LIST_ALBUM: {
                String title = ((Album) mCurTrackList.get(position)).getTitle();
                mParentListType = MediaApplication.mCurListType;
                onViewItemEvent(MediaApplication.mCurListType, title);
                startTrackBrowserActivity(title);
                break;
            }
            case Ctag.BROWSER_LIST_FOLDER: {
                // Folders pass their path rather than a display name, both to the view model and
                // as the "Title" extra.
                String path = ((Folder) mCurTrackList.get(position)).getPath();
                mParentListType = MediaApplication.mCurListType;
                onViewItemEvent(MediaApplication.mCurListType, path);
                startTrackBrowserActivity(path);
                break;
            }
            case Ctag.BROWSER_LIST_TRACK: {
                // Track lists forward only the row position, then bring the playback screen
                // forward.
                onViewItemEvent(MediaApplication.mCurListType, position);
                startMusicPalybackActivity(MediaBrowserActivity.this);
                break;
            }
            case Ctag.BROWSER_LIST_LOCALTRACK: {
                onViewItemEvent(MediaApplication.mCurListType, position);
                startMusicPalybackActivity(MediaBrowserActivity.this);
                break;
            }
            default:
                break;
            }
        }
    };

    private void startTrackBrowserActivity(String param) {
        Intent intent = new Intent();
        // The selection travels under the extra key "Title"; for folders it is a path.
        intent.putExtra("Title", param);
        intent.setClass(this, TrackBrowserActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the playback screen; the method returns false for every key, back
            // included, reporting it as not handled.
            MediaBrowserActivity.startMusicPalybackActivity(this);
        }
        return false;
    }

    public static void startMusicPalybackActivity(Context context) {
        Intent intent = new Intent(context, MusicPlaybackActivity.class);
        // REORDER_TO_FRONT brings an existing MusicPlaybackActivity in the task to the front
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Acts only on a change, so repeated updates for the same list do not rerun initTab; it also
     * writes the static type that onItemClick and onResume read.
     */
    private void snapToTab(int listType) {
        Flog.d("L", "snapToTab listType : " + Integer.toHexString(listType));
        if (MediaApplication.mCurListType != listType) {
            MediaApplication.mCurListType = listType;
            initTab(listType);
        }
    }

    /**
     * Selects exactly one of the four tab buttons and sets the header from a skin string; the
     * local-track type changes neither, and an unknown type logs an error and returns with both
     * untouched.
     */
    private void initTab(int listType) {
        String title = null;
        switch (listType) {
        case Ctag.BROWSER_LIST_ARTIST:
            mAlbumButton.setSelected(false);
            mFolderButton.setSelected(false);
            mTrackButton.setSelected(false);
            mArtistButton.setSelected(true);
            title = SkinResource.getSkinStringByName("singer");
            break;
        case Ctag.BROWSER_LIST_ALBUM:
            mArtistButton.setSelected(false);
            mFolderButton.setSelected(false);
            mTrackButton.setSelected(false);
            mAlbumButton.setSelected(true);
            title = SkinResource.getSkinStringByName("album");
            break;
        case Ctag.BROWSER_LIST_FOLDER:
            mArtistButton.setSelected(false);
            mAlbumButton.setSelected(false);
            mTrackButton.setSelected(false);
            mFolderButton.setSelected(true);
            title = SkinResource.getSkinStringByName("folder");
            break;
        case Ctag.BROWSER_LIST_TRACK:
            mArtistButton.setSelected(false);
            mAlbumButton.setSelected(false);
            mFolderButton.setSelected(false);
            mTrackButton.setSelected(true);
            title = SkinResource.getSkinStringByName("tracklist");
            break;
        case Ctag.BROWSER_LIST_LOCALTRACK:
            Flog.d("local track set");
            break;
        default:
            Log.e(TAG, "snapToTab Failed!!!");
            return;
        }
        // title stays null for the local-track type, so the header keeps its previous text.
        if (title != null && mHeaderTextView != null)
            mHeaderTextView.setText(title);
    }

    String ACTION_BACK_TO_HOME = "cn.obtezo.carassist.intent.LAUNCH";

    /**
     * button click listener
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every view wired to this listener must carry a tag, or toString throws here.
            String value = view.getTag().toString();
            // "0702" launches whatever handles the ACTION_BACK_TO_HOME action; "virtual_light"
            // opens ScreenOffActivity.
            if (value.equals("0702")) {
                Intent intent = new Intent(ACTION_BACK_TO_HOME);
                startActivity(intent);
            } else if (value.equals("virtual_light")) {
                Log.d("test", "onClk light");
                Intent intentstart = new Intent(MediaBrowserActivity.this, ScreenOffActivity.class);
                intentstart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentstart);
            }
        }
    };

    @Override
    protected View getRootLayout() {
        return rootView;
    }

    @Override
    protected void updateUI(int tagWithMethod) {
        Flog.d("MediaBrowserActivity-->updateUI() tag:" +
                Integer.toHexString(tagWithMethod));
        // The mask strips method bits from tagWithMethod so the view-data lookup and both switches
        // compare bare tags.
        int tag = tagWithMethod & Ctag.TAG_REMOVE_METHOD_MASK;
        BaseViewData data = getViewDataProperty(tag);
        switch (tag) {
        case Ctag.BROWSER_LIST_ARTIST:
        case Ctag.BROWSER_LIST_ALBUM:
        case Ctag.BROWSER_LIST_FOLDER:
        case Ctag.BROWSER_LIST_TRACK: {
            // Missing data clears mCurTrackList, which updateUIView then shows as no data or
            // scanning.
            if (data != null) {
                ListViewData listViewData = (ListViewData) data;
                mCurTrackList = listViewData.getArray();
            } else {
                mCurTrackList = null;
            }

            // The list is stored first so updateUIView judges the new data, and only then does
            // snapToTab switch the tab.
            updateUIView();
            snapToTab(tag);
            Flog.d("L", "MediaBrowserActivity-->updateUI() tag:" + Integer.toHexString(tag)
                    + mCurTrackList);
            break;
        }
        default:
            break;
        }
        // Adapters are rebuilt only for a non-empty list; with an empty one the previous adapter
        // stays attached and mCurListAdapter still points to it, while updateUIView has hidden the
        // list view.
        switch (tag) {
        case Ctag.BROWSER_LIST_ARTIST: {
            if (mCurTrackList != null && mCurTrackList.size() > 0) {
                // A new adapter on each update; the per-type field keeps the latest one, while
                // mCurListAdapter tracks whichever is on screen.
                mArtistListAdapter = new ArtistListAdapter(mCurTrackList);
                mListView.setAdapter(mArtistListAdapter);
                mCurListAdapter = mArtistListAdapter;
                mListView.setSelection(mCurListAdapter.getPlayingPosition());
            }
            break;
        }
        case Ctag.BROWSER_LIST_ALBUM: {
            if (mCurTrackList != null && mCurTrackList.size() > 0) {
                mAlbumListAdapter = new AlbumListAdapter(mCurTrackList);
                mListView.setAdapter(mAlbumListAdapter);
                mCurListAdapter = mAlbumListAdapter;
                mListView.setSelection(mCurListAdapter.getPlayingPosition());
            }
            break;
        }
        case Ctag.BROWSER_LIST_FOLDER: {
            if (mCurTrackList != null && mCurTrackList.size() > 0) {
                mFolderListAdapter = new FolderListAdapter(mCurTrackList);
                mListView.setAdapter(mFolderListAdapter);
                mCurListAdapter = mFolderListAdapter;
                mListView.setSelection(mCurListAdapter.getPlayingPosition());
            }
            break;
        }
        case Ctag.BROWSER_LIST_TRACK: {
            if (mCurTrackList != null && mCurTrackList.size() > 0) {
                mAllTrackListAdapter = new AllTrackListAdapter(mCurTrackList);
                mListView.setAdapter(mAllTrackListAdapter);
                mCurListAdapter = mAllTrackListAdapter;
                mListView.setSelection(mCurListAdapter.getPlayingPosition());
            }
            break;
        }
        case Ctag.BROWSER_BTN_BACK:
            handlerBackEvent();
            break;
        // Shows only the loading panel.
        case 9437702:
            updateViewState(ViewState.Loading);
            break;
        case Ctag.FLY_TEXT_VIEW_FILE_PATH:
            // Refreshes the current adapter and smoothly scrolls to its playing row; nothing
            // happens before any list has been shown.
            if (mCurListAdapter != null) {
                mCurListAdapter.notifyDataSetChanged();
                mListView.smoothScrollToPosition(mCurListAdapter.getPlayingPosition());
            }
            break;
        case 2163457:
            // handlerScanEvent casts the data to ButtonViewData, so this tag's view data must be
            // of that type.
            if (data != null) {
                handlerScanEvent(data);
            }
            break;
        default:
            break;
        }

    }

    /**
     * Shows the top scan progress view while the bool state is true and sets it GONE, taking no
     * space, otherwise; skipped when the layout lacks that view.
     */
    private void handlerScanEvent(BaseViewData data) {
        ButtonViewData bvd = (ButtonViewData) data;
        if (mScanProgressLayout != null) {
            if (bvd.getBoolState()) {
                mScanProgressLayout.setVisibility(View.VISIBLE);
            } else
                mScanProgressLayout.setVisibility(View.GONE);
        }
    }

    private void handlerBackEvent() {
        MediaBrowserActivity.startMusicPalybackActivity(this);

    }

    private void updateUIView() {
        // No device outranks everything; then a null or empty list shows Scanning if the scan flag
        // is set, else NoData; otherwise the list. The initial Loading is always replaced: a
        // device present, 0 items and the scan flag true give Scanning.
        ViewState viewState = ViewState.Loading;
        if (!FileUtils.deviceExisted()) {
            viewState = ViewState.NoDevice;
        } else if (mCurTrackList == null || mCurTrackList.size() == 0) {
            viewState = ViewState.NoData;
            if (getViewBoolProperty(Ctag.SCAN_BOOL_SCAN)) {
                viewState = ViewState.Scanning;
            }
        } else {
            viewState = ViewState.ListShow;
        }

        updateViewState(viewState);
    }

    /**
     * Hides all five views first and then shows the chosen one, so panels never overlap whatever
     * the previous state was.
     */
    private void updateViewState(ViewState viewState) {
        if (mNoDeviceText != null) {
            mNoDeviceText.setVisibility(View.GONE);
        }
        if (mNoDataText != null) {
            mNoDataText.setVisibility(View.GONE);
        }
        if (mScanningLayout != null) {
            mScanningLayout.setVisibility(View.GONE);
        }
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        mListView.setVisibility(View.GONE);

        switch (viewState) {
        case Loading:
            mLoadingLayout.setVisibility(View.VISIBLE);
            break;
        case NoDevice:
            mNoDeviceText.setVisibility(View.VISIBLE);
            break;
        case NoData:
            mNoDataText.setVisibility(View.VISIBLE);
            break;
        case Scanning:
            mScanningLayout.setVisibility(View.VISIBLE);
            break;
        case ListShow:
            mListView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

}
