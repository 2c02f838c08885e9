/*
 * Connects this app with a media-playing component through app broadcasts: it listens for
 * audio-focus and track-detail broadcasts and sends playback commands. initReceiver registers this
 * instance on the stored context for two actions, and uninitReceiver must follow it on that same
 * context. Incoming focus states go to the application singleton, while track details are written
 * as text into the shared ViewModel under home-screen view ids. The static request methods need no
 * registered instance; each sends a bare intent that carries only its action.
 */
package cn.obtezo.communication.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewModel;

public class ObtezoBroadcastHandler extends BroadcastReceiver{
	
	public static final String ACTION_MEDIA_NEXT = "cn.obtezo.action.MEDIA_NEXT";
	public static final String ACTION_MEDIA_PREV = "cn.obtezo.action.MEDIA_PREV";
	
	public static final String ACTION_MEDIA_PLAY_PAUSE = "cn.obtezo.action.MEDIA_PLAY_PAUSE";
	public static final String ACTION_MEDIA_PLAY = "cn.obtezo.action.MEDIA_PLAY";
	public static final String ACTION_MEDIA_PAUSE = "cn.obtezo.action.MEDIA_PAUSE";
	
	public static final String ACTION_MEDIA_FOCUS_STATE = "cn.obtezo.action.MEDIA_FOCUS_STATE";
	public static final String ACTION_TRACK_DETAILS = "cn.obtezo.action.MEDIA_TRACK_DETAILS";
	
	/**
	 * Used both to register and to unregister, since a receiver must be removed from the context
	 * it was registered with.
	 */
	Context context;
	
	public ObtezoBroadcastHandler(Context context){
		this.context = context;
	}
	
	/**
	 * Only the focus and track actions are filtered, so the command actions sent by the static
	 * methods below are not delivered back to this receiver.
	 */
	public void initReceiver(){
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ACTION_MEDIA_FOCUS_STATE);
        iFilter.addAction(ACTION_TRACK_DETAILS);
        // Android 14 refuses a receiver of app broadcasts without an export flag; the media
        // process belongs to this app, so not exported is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.registerReceiver(this, iFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(this, iFilter);
	}
	
	/**
	 * Android throws IllegalArgumentException if this receiver is not currently registered, so
	 * call it only after initReceiver.
	 */
	public void uninitReceiver(){
		 context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("broadcast", "onRecv:" + action);
		if(action.equals(ACTION_MEDIA_FOCUS_STATE)){
			// A missing extra yields 0, which is passed on like any other focus state.
			int focuseState = intent.getIntExtra("MEDIA_FOCUS_STATE", 0);
			Log.d("broadcast", "audiofocus:" + focuseState);
			ObtezoApplication.getInstance().onMyMediaFocusSate(focuseState);
		}
		else if(action.equals(ACTION_TRACK_DETAILS)){
			// Any of the three may be null when the sender leaves it out; onRecvMediaInfo treats
			// null and empty alike.
			String title = intent.getStringExtra("title");
			String album = intent.getStringExtra("album");
			String artist = intent.getStringExtra("artist");
			
			Log.d("broadcast", "mediainfo:" + title + " " + album + " " + artist);
			onRecvMediaInfo(title, album, artist);
		}
	}
	
	/**
	 * Title null or empty clears the title view. The artist view falls back to the album, so
	 * artist null and album "X" shows "X"; when both are empty the artist view keeps its previous
	 * text.
	 */
	private void onRecvMediaInfo(String title, String album, String artist) {
		if(title != null && !title.isEmpty()){
			ViewModel.getIns().setViewProperty(R.id.home_music_title, title);
		}
		else{
			ViewModel.getIns().setViewProperty(R.id.home_music_title, "");
		}
		
		if(artist != null && !artist.isEmpty()){
			ViewModel.getIns().setViewProperty(R.id.home_music_artist, artist);
		}
		else if(album != null && !album.isEmpty()){
			ViewModel.getIns().setViewProperty(R.id.home_music_artist, album);
		}
	}

	/**
	 * The intent names no package, so any receiver registered for the action can get it.
	 */
	public static void requestPlayNext(Context context){
		Intent intent = new Intent(ACTION_MEDIA_NEXT);
		context.sendBroadcast(intent);
	}
	
	public static void requestPlayPause(Context context){
		Intent intent = new Intent(ACTION_MEDIA_PLAY_PAUSE);
		context.sendBroadcast(intent);
	}
	
	public static void requestPlayPrev(Context context){
		Intent intent = new Intent(ACTION_MEDIA_PREV);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sends the dedicated play action, so calling it while playing keeps playing.
	 */
	public static void requestPlay(Context context){
		Intent intent = new Intent(ACTION_MEDIA_PLAY);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sends the dedicated pause action, so calling it while paused stays paused.
	 */
	public static void requestPause(Context context){
		Intent intent = new Intent(ACTION_MEDIA_PAUSE);
		context.sendBroadcast(intent);
	}
}
