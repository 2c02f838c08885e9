/*
 * Passes media scanner progress to the view model: the scanner reports scan state, scanned count,
 * current path and list changes through the callback interface, and this singleton turns them into
 * view properties or into calls to the browser-list and player modules. Path and list updates run
 * at once when more than 100 ms have passed since the last immediate one. Within that window they
 * are collapsed into a single message that the handler delivers 150 ms later. Scan state is always
 * posted with a 100 ms delay.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.module.scanner.MediaScanner;
import cn.obtezo.viewmodule.ViewModel;

public class ScanModule implements MediaScanner.IScanUICallback{
	
	private static ScanModule instance = null;

	private MediaScanner mediaScanner;
	
	/**
	 * Elapsed-realtime stamp of the last immediate path update; it is compared with the current
	 * time to choose between updating now and deferring.
	 */
	Long lastPathUpdateTime = 0L; 
	Long pathUpdateTime = 0L;
	
	/**
	 * Same pair for list updates, checked in notifyUpdateData.
	 */
	Long lastListUpdateTime = 0L; 
	Long listUpdateTime = 0L;
	
	private static final int MSG_ISSCANNING_UPDATE = 1;
	private static final int MSG_SCANPATH_UPDATE = 0;
	private static final int MSG_NOTIFY_BROWSERLIST_UPDATE = 2;

	
	private ViewModel mViewModel = ViewModel.getInstance();
	
	private ScanModule(Context context) {
		mediaScanner = new MediaScanner(context, this);
	}
	
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that first builds
	 * the instance, and deferred updates are applied there.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SCANPATH_UPDATE:
			{
				// The "path" key matches the bundle written in setScanPath.
				mViewModel.setViewProperty(
						Ctag.SCAN_STR_SCAN_PATH,
						msg.getData().getString("path"));
			}
				break;
			
			case MSG_ISSCANNING_UPDATE:
			{
                mViewModel.setViewProperty(
                        Ctag.SCAN_BOOL_SCAN,
                        Boolean.valueOf(msg.getData().getBoolean("isScanning")));
			}
				break;
				
			// Deferred updates always refresh the playlist (event PLAYER_SCAN_FINISHED), because the updateplaylist
			// value is not carried in the message.
			case MSG_NOTIFY_BROWSERLIST_UPDATE:
			{  
                MediaBrowserListModule.getInstance().onBrowserListChanged();
                MusicPlayerModule.getInstance().OnInputViewEvent(MusicPlayerModule.PLAYER_SCAN_FINISHED, null);
			}
				break;
				
			default:
				break;
			}
		}
	};
	
	public synchronized static ScanModule getInstance() {
		if (instance==null) {
			instance = new ScanModule(MediaApplication.getInstance().getContext());
		}
		return instance;
	}
	
	public void onViewEvent(int tag, Bundle data) {
		mediaScanner.onViewEvent(tag, data);
	}
	
	public void oninputEvent() {
		mediaScanner.oninputEvent();
	}
	
	@Override
	public void setScanState(Boolean isScanning) {
		// State changes are never applied directly; each one is queued 100 ms later, and earlier
		// ones are not removed, so every change is still delivered.
		Message msg = new Message();
        msg.what = MSG_ISSCANNING_UPDATE;
        Bundle bd = new Bundle();
        bd.putBoolean("isScanning", isScanning);
        msg.setData(bd);
		handler.sendMessageDelayed(msg, 100);  

	}

	@Override
	public void setScanMusicNum(int hasScan) {
		// The count is sent as a string and applied immediately, with no throttling.
		mViewModel.setViewProperty(Ctag.SCAN_INT_SCAN_RESULT,
				"" + hasScan);
	}

	@Override
	public void setScanPath(String path) {
		pathUpdateTime = SystemClock.elapsedRealtime();
		// Example: with the last immediate update at 1000 ms, a call at 1050 only queues its path
		// for delivery at 1200, while a call at 1101 shows its path at once.
		if(pathUpdateTime - lastPathUpdateTime > 100)
		{
			mViewModel.setViewProperty(
					Ctag.SCAN_STR_SCAN_PATH,
					path);					
			lastPathUpdateTime = pathUpdateTime;
		}
		else
		{
			// Removing the pending message first leaves only the newest path in the queue.
			handler.removeMessages(MSG_SCANPATH_UPDATE);
			Message msg = new Message();
			msg.what = MSG_SCANPATH_UPDATE;
			Bundle bd = new Bundle();
			bd.putString("path", path);
			msg.setData(bd);
			handler.sendMessageDelayed(msg, 150); 
		}
	}

	@Override
	public void notifyUpdateData(Boolean updateplaylist) {
		listUpdateTime = SystemClock.elapsedRealtime();
		// Uses the same 100 ms window as setScanPath; updateplaylist is only consulted on the
		// immediate branch.
		if(listUpdateTime - lastListUpdateTime > 100)
		{
			MediaBrowserListModule.getInstance().onBrowserListChanged();
			if(updateplaylist)
			{
				MusicPlayerModule.getInstance().OnInputViewEvent(MusicPlayerModule.PLAYER_SCAN_FINISHED, null);
			}			
			lastListUpdateTime = listUpdateTime;
		}
		else
		{
			// Deferred list updates also replace one another, so a burst produces one refresh 150
			// ms after its last call.
			handler.removeMessages(MSG_NOTIFY_BROWSERLIST_UPDATE);
			Message msg = new Message();
			msg.what = MSG_NOTIFY_BROWSERLIST_UPDATE;
			handler.sendMessageDelayed(msg, 150);
		}
	}
}
