/*
 * Serves the media browser's lists (artists, albums, folders, all tracks, and the tracks of one
 * artist, album or folder) to the view model, and opens a chosen track list in the player.
 * onViewEvent maps a view tag and its click or item-click event to a list type code.
 * handleListRequest records that code in mBrowserListType and, unless requests are being
 * throttled, queues it to a handler on its own worker looper. The handler fetches from DataModule,
 * caching the catalog and all-track lists until onBrowserListChanged clears them, records the last
 * track list with its parameter, and publishes the list to ViewModel. A later item click opens
 * that stored track list at the clicked position in MusicPlayerModule.
 */
package cn.obtezo.mediaplayer.module;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.util.Worker;
import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;

public class MediaBrowserListModule{
	/**
	 * Lazily created single instance, built under the lock in getInstance.
	 */
	private static MediaBrowserListModule instance = null;
	/**
	 * These singletons are fetched once, when the single instance is constructed.
	 */
	private ViewModel mViewModel = ViewModel.getInstance();
	
	/**
	 * The artist, album and folder caches (and mAllTrackList below) are filled on the first
	 * request and then reused until onBrowserListChanged sets them back to null on the worker.
	 */
	private ArrayList<?> mFloderList = null;
	private ArrayList<?> mArtistList = null;
	private ArrayList<?> mAlbumList = null;
	
	private ArrayList<?> mAllTrackList = null;
	private ArrayList<?> curPalyingList = null;
	/**
	 * Tracks of one artist, album or folder, refetched on every request and never reused as a
	 * cache.
	 */
	private ArrayList<?> mBrowserList = null;
	
	/**
	 * Last list published in the track group (high byte 0x02); handleTrackSelected opens this
	 * list, so it must be set by a track request before a track item click.
	 */
	private ArrayList<?> mTrackList = null;
	private ArrayList<?> mCatalogList = null;
	
	private DataModule mDataModule = DataModule.getInstance();
	private MusicPlayerModule mPlayerModule = MusicPlayerModule.getInstance();
	
	/**
	 * Type code of the last list request, set even when the request is throttled;
	 * onBrowserListChanged replays it, and a local-track item click picks its player list type
	 * from it. Before any request it is 0, which no handler case matches.
	 */
	private int mBrowserListType;
	private int mParentListType;
	private String mParentParam;
	/**
	 * Entry name that selected mTrackList (artist, album or folder), or null for the all-track
	 * list.
	 */
	private String mTrackListParam;
	
	/**
	 * High byte is the group (0x01 catalog, 0x02 track) and low byte the kind, so type & TYPE_MASK
	 * yields TYPE_CATALOG or TYPE_TRACK.
	 */
	private final static int TYPE_MASK = 0xFF00;
	private final static int TYPE_CATALOG 		= 0x0100;
	private final static int TYPE_CATALOG_ARTIST 	= 0x0101;
	private final static int TYPE_CATALOG_ALBUM 	= 0x0102;
	private final static int TYPE_CATALOG_FLODER 	= 0x0103;
	private final static int TYPE_TRACK 		= 0x0200;
	private final static int TYPE_TRACK_ALBUM 	= 0x0201;
	private final static int TYPE_TRACK_ARTIST 	= 0x0202;
	private final static int TYPE_TRACK_FLODER 	= 0x0203;
	private final static int TYPE_TRACK_ALL	 	= 0x0204;
	
	
	/**
	 * Its looper backs listHandler, so DataModule fetches run one at a time, in queue order, off
	 * the caller's thread.
	 */
	private Worker listWorker = new Worker("BrowserListWorker");
	
	/**
	 * msg.what carries a type code; the bundle's "data" string is the entry name for per-entry
	 * track lists and is ignored for catalog and all-track lists.
	 */
	private Handler listHandler = new Handler(listWorker.getLooper()) {
		public void handleMessage(android.os.Message msg) {
			int tag = msg.what;
			Bundle bundle = msg.getData();
			switch(tag){
			case TYPE_CATALOG_ARTIST:
				sendCatalogArtistList();
				break;
			case TYPE_TRACK_ARTIST:{
				String artistName = bundle.getString("data");
				sendTrackArtistList(artistName);
				break;}
			case TYPE_CATALOG_ALBUM:
				sendCatalogAlbumList();
				break;
			case TYPE_TRACK_ALBUM:{
				String albumName = bundle.getString("data");
				sendTrackAlbumList(albumName);
				break;}
			case TYPE_CATALOG_FLODER:
				sendCatalogFolderList();
				break;
			case TYPE_TRACK_FLODER:{
				String floderName = bundle.getString("data");
				sendTrackFolderList(floderName);
				break;}
				
			case TYPE_TRACK_ALL:{
				sendTrackAllList();
				break;}
			}
		}
			
		// Uses the cached list if present, otherwise fetches it once, then records it as the
		// catalog list and publishes it under the artist tag.
		private void sendCatalogArtistList(){
			if(mArtistList == null){
				mArtistList = mDataModule.getMusicArtists();
			}
			saveListState(TYPE_CATALOG_ARTIST, mArtistList, null);
			mViewModel.setArrayList(Ctag.BROWSER_LIST_ARTIST, mArtistList);
		}
		
		// Always fetches anew for the given name, stores it with that name as the track-list
		// parameter, and publishes it under the local-track tag; the album and folder variants
		// below work the same way.
		private void sendTrackArtistList(String artistName){
			mBrowserList = mDataModule.getArtistMusicTracks(artistName);
			saveListState(TYPE_TRACK_ARTIST, mBrowserList, artistName);
			mViewModel.setArrayList(Ctag.BROWSER_LIST_LOCALTRACK, mBrowserList);
		}
		
		private void sendCatalogAlbumList(){
			if(mAlbumList == null){
				mAlbumList = mDataModule.getMusicAlbums();
			}
			saveListState(TYPE_CATALOG_ALBUM, mAlbumList, null);
			mViewModel.setArrayList(Ctag.BROWSER_LIST_ALBUM, mAlbumList);
		}
		
		private void sendTrackAlbumList(String albumName){
			mBrowserList = mDataModule.getAlbumMusicTracks(albumName);
			saveListState(TYPE_TRACK_ALBUM, mBrowserList, albumName);
			mViewModel.setArrayList(Ctag.BROWSER_LIST_LOCALTRACK, mBrowserList);
		}
		
		private void sendCatalogFolderList(){
			if(mFloderList == null){
				mFloderList = mDataModule.getMusicFolders();
			}
			saveListState(TYPE_CATALOG_FLODER, mFloderList, null);
			mViewModel.setArrayList(Ctag.BROWSER_LIST_FOLDER, mFloderList);
		}
		
		private void sendTrackFolderList(String floderName){
			mBrowserList = mDataModule.getFolderMusicTracks(floderName);
			saveListState(TYPE_TRACK_FLODER, mBrowserList, floderName);
			mViewModel.setArrayList(Ctag.BROWSER_LIST_LOCALTRACK, mBrowserList);
		}
		
		// Cached like the catalogs, but stored in the track group with a null parameter, so a
		// later all-track item click opens this list.
		private void sendTrackAllList(){
			if(mAllTrackList == null){
				mAllTrackList = mDataModule.getMusicTracks();
			}
			saveListState(TYPE_TRACK_ALL, mAllTrackList, null);
			mViewModel.setArrayList(Ctag.BROWSER_LIST_TRACK, mAllTrackList);
		}
		
		// Routes by group: for example TYPE_TRACK_ALBUM 0x0201 & 0xFF00 = 0x0200 sets mTrackList
		// to the album's tracks and mTrackListParam to the album name. A catalog type replaces
		// only mCatalogList and leaves the track state as it was.
		private void saveListState(int type, ArrayList<?> list, String param){
			switch(type & TYPE_MASK){
			case TYPE_CATALOG:
				mCatalogList = list;
				break;
			case TYPE_TRACK:
				mTrackList = list;
				mTrackListParam = param;
				break;
			}
		}
			
	};
	
	private MediaBrowserListModule() {}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static MediaBrowserListModule getInstance() {
		if (instance == null) {
			instance = new MediaBrowserListModule();
		}
		return instance;
	}
	
	/**
	 * A null track blanks the four text views with empty strings; otherwise they get the album,
	 * artist, file path and parent path of the track.
	 */
	public void onPlayingTrackChanged(Track curTrack) {
		if (curTrack == null) {	
			Flog.d("L", "curTrack == null");
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_ALBUMNAME, "");
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_ATRTISTNAME, "");
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_FILE_PATH, "");
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_PARENT_PATH, "");
			
		} else {
			Log.i("ALBUMNAME", "ALBUMNAME====" + curTrack.getAlbumName());
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_ALBUMNAME, curTrack.getAlbumName());
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_ATRTISTNAME, curTrack.getArtistName());
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_FILE_PATH, curTrack.getFilePath());
			mViewModel.setText(Ctag.FLY_TEXT_VIEW_PARENT_PATH, curTrack.getParentPath());
		}
	}
	
	/**
	 * Rebuilds the view's current list after the library changes. The cache-clearing task and the
	 * replay message both go onto the worker queue, and the replay bypasses isNeedIntercept.
	 */
	public void onBrowserListChanged() {
		Flog.d("L","MediaBrowserListModule-->onBrowserListChanged() " + Integer.toHexString(mBrowserListType) + " param:" + mTrackListParam);
		
		// The caches are dropped on the worker, after any fetch under way has stored its result.
		listHandler.post(new Runnable() {
			public void run() {
				mFloderList = null;
				mArtistList = null;
				mAlbumList = null;
				mAllTrackList = null;
				mBrowserList = null;
			}
		});
		// Queued after the clearing task, so the handler finds the caches null and refetches. The
		// replay carries the last track-list parameter, which only per-entry track types read.
		Bundle bundle = new Bundle();
		Message msg = new Message();
		msg.what = mBrowserListType;
		bundle.putString("data", mTrackListParam);
	    msg.setData(bundle);
	    listHandler.sendMessage(msg);
	}
	
	/**
	 * bundle must be non-null, since its "event" int is read for logging before any check.
	 */
	public void onViewEvent(int tag, Bundle bundle) {
		Flog.d("L","MediaBrowserListModule-->onViewEvent() tag:" + Integer.toHexString(tag) + " event:" + bundle.getInt("event"));
		// Only tags whose bits under 0xF00000 equal 0x800000 are handled. Event EVENT_ONCLICK requests a list,
		// and event EVENT_ONITEMCLICK opens an entry.
		switch(tag & 0xF00000){
		case 0x800000:
			int event = bundle.getInt("event");
			// For the artist, album and folder tags, a click asks for the catalog and an item
			// click asks for that entry's tracks. Other events are ignored.
			switch(tag)
			{
				case Ctag.BROWSER_LIST_ARTIST:
					switch(event)
				     {
				     case ViewModel.EVENT_ONCLICK:
				    	 handleListRequest(TYPE_CATALOG_ARTIST, bundle);
				    	 break;
				     case ViewModel.EVENT_ONITEMCLICK:
				    	 handleListRequest(TYPE_TRACK_ARTIST, bundle);
				    	 break;
				     }
					
						break;
				case Ctag.BROWSER_LIST_ALBUM:
					{
						switch(event)
					     {
					     case ViewModel.EVENT_ONCLICK:
					    	 handleListRequest(TYPE_CATALOG_ALBUM, bundle);
					    	 break;
					     case ViewModel.EVENT_ONITEMCLICK:
					    	 handleListRequest(TYPE_TRACK_ALBUM, bundle);
					    	 break;
					     }
						break;
					}
				case Ctag.BROWSER_LIST_FOLDER:
					switch(event)
				     {
				     case ViewModel.EVENT_ONCLICK:
				    	 handleListRequest(TYPE_CATALOG_FLODER, bundle);
				    	 break;
				     case ViewModel.EVENT_ONITEMCLICK:
				    	 handleListRequest(TYPE_TRACK_FLODER, bundle);
				    	 break;
				     }
						break;
				case Ctag.BROWSER_LIST_TRACK:{
					switch(event)
				     {
				     case ViewModel.EVENT_ONCLICK:
				    	 handleListRequest(TYPE_TRACK_ALL, bundle);
				    	 break;
				     case ViewModel.EVENT_ONITEMCLICK:
				    	 // Here "data" is the clicked position in the all-track list, not a name.
				    	 int position = bundle.getInt("data");
				    	 handleTrackSelected(TYPE_TRACK_ALL, 
				    			 MusicPlayerModule.TrackListType.TRACK_ALL_LIST.toString(),
				    			 position);
				    	 break;
				     }
					break;
				}
				case Ctag.BROWSER_LIST_LOCALTRACK:
					switch(event)
				     {
				     case ViewModel.EVENT_ONITEMCLICK:{
				    	 int position = bundle.getInt("data");
				    	 // The player list type follows the last list request; if that was a
				    	 // catalog or all-track request, no case matches and the click does
				    	 // nothing.
				    	 switch(mBrowserListType){
				    	 case TYPE_TRACK_ALBUM:
				    		 handleTrackSelected(TYPE_TRACK_ALBUM,
				    				 MusicPlayerModule.TrackListType.ALBUM_LIST.toString(),
				    				 position);
				    		 break;
				    	 case TYPE_TRACK_ARTIST:
				    		 handleTrackSelected(TYPE_TRACK_ARTIST,
				    				 MusicPlayerModule.TrackListType.ARTIST_LIST.toString(),
				    				 position);
				    		 break;
				    	 case TYPE_TRACK_FLODER:
				    		 handleTrackSelected(TYPE_TRACK_FLODER,
				    				 MusicPlayerModule.TrackListType.FLODER_LIST.toString(),
				    				 position);
				    		 break;
				    	 }
				    	 break;}
				     }
					break;
			}
		}
	}
	
	
	/**
	 * mBrowserListType is updated before the throttle check, so a dropped request still becomes
	 * the type that onBrowserListChanged replays. The caller's bundle is passed on unchanged, so
	 * its "data" string reaches the handler.
	 */
	private void handleListRequest(int type, Bundle bundle){
		mBrowserListType = type;
		if(!isNeedIntercept()){
			Message msg = new Message();
			msg.what = type;
			msg.setData(bundle);
			listHandler.sendMessage(msg);
		}
	}
	/**
	 * Start of the current 200 ms window, and the number of requests seen within it.
	 */
	private long lastTime;
	private int count = 0; 
	private final int INTERVAL_TIME = 200;
	private final int INTERVAL_COUNT = 5;
	
	// Drops list requests once too many arrive within the interval
	private boolean isNeedIntercept(){
		boolean result = false;
		long curTime = SystemClock.elapsedRealtime();
		// Trace: the call that opens a window resets count to 0 and passes. The next four calls
		// within 200 ms of lastTime raise count to 1 to 4 and pass, and the sixth reaches 5 and is
		// dropped. lastTime moves only on a reset, so the window is fixed rather than sliding.
		if(curTime - lastTime < INTERVAL_TIME){
			count++;
			if(count >= INTERVAL_COUNT){
				Flog.d("L","isNeedIntercept() ture count:" + count);
				result = true;
			}
		}else{
			lastTime = curTime;
			count = 0;
		}
		
		return result;
	}
	
	
	/**
	 * Opens mTrackList at position, then passes the player list-type name and mTrackListParam to
	 * the player module.
	 */
	private void handleTrackSelected(int type, String musicPlayerType, int position){
		Flog.d("L","setPalyingList()");
		mPlayerModule.openPlayList((ArrayList<FileInfo>)mTrackList, position);
		mPlayerModule.storeCurListTab(musicPlayerType, mTrackListParam);
	}
	
	
	private class ViewEventHandler extends Thread {

		private int tag;
		private int event;
		private Bundle bundle;
		private int position = 0;

		ViewEventHandler(String name, int tag, Bundle bundle) {
			super(name);
			this.tag = tag;
			this.bundle = bundle;
			this.event = bundle.getInt("event");
		}

		public void run() {
			switch (tag) {
				case Ctag.BROWSER_LIST_ARTIST:
					handleArtistList(tag,event,bundle);
					break;
					
				case Ctag.BROWSER_LIST_ALBUM:
					handleAlbumList(tag,event,bundle);
					break;
				case Ctag.BROWSER_LIST_FOLDER:				
					handleFolderList(tag,event,bundle);
					break;
				
				case Ctag.BROWSER_LIST_TRACK:
					handleAllTrackList(tag,event,bundle);
					break;
				case Ctag.BROWSER_LIST_LOCALTRACK:
					handleLoacalTrackList(tag,event,bundle);
					break;
			}
		}

		
		private void handleArtistList(int tag,int event,Bundle bundle){
			switch (event) {
				case 0:
					if(mArtistList == null){
						
						mArtistList = mDataModule.getMusicArtists();
						saveListState(tag, mArtistList);
					}
					
					mViewModel.setArrayList(Ctag.BROWSER_LIST_ARTIST, mArtistList);
					break;
					
				case 3:
					
					String artistName = bundle.getString("data");
					mBrowserList = mDataModule.getArtistMusicTracks(artistName);
					savePlayingListState(tag, mBrowserList,artistName);
					mViewModel.setArrayList(Ctag.BROWSER_LIST_LOCALTRACK, mBrowserList);
					break;
			}
		}
		
		private void handleAlbumList(int tag,int event,Bundle bundle){
			switch (event) {
				case 0:
					
					if(mAlbumList == null){
						
						mAlbumList = mDataModule.getMusicAlbums();
						saveListState(tag, mAlbumList);
					}
					
					mViewModel.setArrayList(Ctag.BROWSER_LIST_ALBUM, mAlbumList);
					break;
				case 3:
					
					String albumName = bundle.getString("data");
					mBrowserList = mDataModule.getAlbumMusicTracks(albumName);
					savePlayingListState(tag, mBrowserList,albumName);
					mViewModel.setArrayList(Ctag.BROWSER_LIST_LOCALTRACK, mBrowserList);
					break;
			}
		}
		
		private void handleFolderList(int tag,int event,Bundle bundle){
			switch (event) {
				case 0:
					if (mFloderList == null) {
						mFloderList = mDataModule.getMusicFolders();
						saveListState(tag, mFloderList);
					}
					
					mViewModel.setArrayList(Ctag.BROWSER_LIST_FOLDER, mFloderList);
					break;
					
				case 3:
					
					String floderName = bundle.getString("data");
					mBrowserList = mDataModule.getFolderMusicTracks(floderName);
					savePlayingListState(tag, mBrowserList,floderName);
					mViewModel.setArrayList(Ctag.BROWSER_LIST_LOCALTRACK, mBrowserList);
					break;
			}
		}
		
		private void handleAllTrackList(int tag, int event, Bundle bundle){
			switch (event) {
				case 0:
					if (mAllTrackList == null) {
						mAllTrackList = mDataModule.getMusicTracks();
						saveListState(tag, mAllTrackList);
					}
					
					mViewModel.setArrayList(Ctag.BROWSER_LIST_TRACK, mAllTrackList);
					break;
				case 3:{
					int position = bundle.getInt("data");
					mBrowserList = mAllTrackList;
					savePlayingListState(tag, mBrowserList,null);
					setPalyingList(position, MusicPlayerModule.TrackListType.TRACK_ALL_LIST.toString(), null);
					break;
				}	
			}
		}
		
		private void handleLoacalTrackList(int tag,int event,Bundle bundle){
			switch (event) {
			case 3:{
				position = bundle.getInt("data");
				String type = null;
				switch(mParentListType){
				case Ctag.BROWSER_LIST_ARTIST:
					type = MusicPlayerModule.TrackListType.ARTIST_LIST.toString();
					break;
				case Ctag.BROWSER_LIST_ALBUM:
					type = MusicPlayerModule.TrackListType.ALBUM_LIST.toString();
					break;
				case Ctag.BROWSER_LIST_FOLDER:
					type = MusicPlayerModule.TrackListType.FLODER_LIST.toString();
					break;
				}
				setPalyingList(position,type,mParentParam);
				break;}	
			}
		}
		
		private void setPalyingList(int position, String type,String param){
			
			Flog.d("L","setPalyingList()");
			curPalyingList = mBrowserList;
			mPlayerModule.openPlayList((ArrayList<FileInfo>)curPalyingList, position);
			mPlayerModule.storeCurListTab(type, param);
		}
		
		private void saveListState(int tag, ArrayList<?> list){
			mBrowserList = list;
			mBrowserListType = tag;
		}
		
		private void savePlayingListState(int tag, ArrayList<?> list, String param){
			mParentListType = tag;
			mParentParam = param;
			mBrowserList = list;
			if(tag == Ctag.BROWSER_LIST_TRACK){
				mBrowserListType = Ctag.BROWSER_LIST_TRACK;
			}else{
				mBrowserListType = Ctag.BROWSER_LIST_LOCALTRACK;
			}
		}
	}

	
}
