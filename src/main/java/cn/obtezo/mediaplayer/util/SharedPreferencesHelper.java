/*
 * Static helpers that write and read player settings and the last played track as key-value pairs
 * in Android SharedPreferences files. All of them go through the Context stored by attachContext,
 * so that call must come first. The "tabs", MUSIC_SHARED_NAME and HOST_SHARED_NAME files are
 * fixed, while repeat, shuffle, tab and progress values go to whichever file the caller names.
 * Each store method saves with commit(), which writes synchronously, and each restore method
 * returns a fixed default when the key is absent.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obtezo.mediaplayer.entity.Track;

public class SharedPreferencesHelper {
	
	/**
	 * Shared by every method; until attachContext runs it is null, and any store or restore call
	 * throws NullPointerException.
	 */
	private static Context mContext;
	
    /**
     * attachContext
     * @param context 
     * 		Application Context 
     */
    public static void attachContext(Context context) {
    	mContext = context;
    }
    
    /**
     * Store List Tab State 
     * @param key
     * 		key of the tab entry
     * @param selectedTab
     * 		a name of last Tab
     */
    public static void storeListTab(String key, String selectedTab){
    	// Same "tabs" file that restoreLisTab reads, with the key chosen by the caller.
    	SharedPreferences mPreferences = mContext.getSharedPreferences("tabs", Context.MODE_PRIVATE);
    	if(mPreferences != null){
    		SharedPreferences.Editor ed = mPreferences.edit();
    		ed.putString(key, selectedTab);
    		ed.commit();
    	}
    }
    
    /**
     * Writes the five track fields that restoreTrackInfo reads back from the MUSIC_SHARED_NAME
     * file.
     */
    public static void storeTrackInfo(Track track){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(
                SharedPreferencesHelper.MUSIC_SHARED_NAME,
                Context.MODE_PRIVATE);
    	if(mPreferences != null){
    		SharedPreferences.Editor ed = mPreferences.edit();
    		ed.putString(SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_NAME, track.getTrackName());
    		ed.putString(SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_ARTIST, track.getArtistName());
    		ed.putString(SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_ALBUM, track.getAlbumName());
    		ed.putString(SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_PATH, track.getFilePath());
    		// If getDuration throws for any reason, 0 is stored in its place so the other fields
    		// are still committed.
    		try {
    			ed.putInt(SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_DURATION, track.getDuration());
    		}catch (Exception e){
    			ed.putInt(SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_DURATION, 0);
    		}
    		ed.commit();
    	}
    }

    /**
     * Store Repeat State
     * @param repeatMode
     * 		name of the repeat mode
     */
    public static void storeRepeatMode(String shared_name, String repeatMode){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	if(mPreferences != null){
    		SharedPreferences.Editor ed = mPreferences.edit();
    		// Stored as a plain string; restoreRepeatMode falls back to the REPEAT_ALL enum name
    		// when nothing is stored.
    		ed.putString(SharedPreferencesHelper.TRACK_CUR_REPEAT_KEY, repeatMode);
    		ed.commit();
    	}
    }
    
    /**
     * Store Shuffle State
     * @param shuffleMode
     * 		name of the shuffle mode
     */
    public static void storeShuffleMode(String shared_name, String shuffleMode){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	if(mPreferences != null){
    		SharedPreferences.Editor ed = mPreferences.edit();
    		ed.putString(SharedPreferencesHelper.TRACK_CUR_SHUFFLE_KEY, shuffleMode);
    		ed.commit();
    	}
    }
    
    /**
     * Store Cur Tab State 
     * @param memory_list_tab
     * 		a name of last Tab
     */
    public static void storeMemoryListTab(String shared_name, String memory_list_tab){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	if(mPreferences != null){
    		SharedPreferences.Editor ed = mPreferences.edit();
    		ed.putString(SharedPreferencesHelper.MEMORY_LIST_CUR_SELECTED_TAB, memory_list_tab);
    		ed.commit();
    	}
    }
    
    /**
     * Stored under CUR_PLAY_PROGRESS in the file the caller names, and read back by
     * restorePlayProgress from that same file.
     */
    public static void storePlayProgress(String shared_name, int play_progress) {
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	if(mPreferences != null){
    		SharedPreferences.Editor ed = mPreferences.edit();
    		ed.putInt(SharedPreferencesHelper.CUR_PLAY_PROGRESS, play_progress);
    		ed.commit();
    	}
    }
    
    public static void storeHostTabIndex(int host_tab_index) {
    	// Always uses the HOST_SHARED_NAME file, unlike the progress and mode methods.
    	SharedPreferences mPreferences = mContext.getSharedPreferences(SharedPreferencesHelper.HOST_SHARED_NAME, Context.MODE_PRIVATE);
    	if (mPreferences != null) {
    		SharedPreferences.Editor ed = mPreferences.edit();
    		ed.putInt(SharedPreferencesHelper.HOST_TAB_INDEX, host_tab_index);
    		ed.commit();
    	}
    }
    
    /**
     * restoreLisTab
     * @param key
     * 		key of the tab entry
     * @return a String of last Tab
     */
    public static String restoreLisTab(String key){
    	SharedPreferences mPreferences = mContext.getSharedPreferences("tabs", Context.MODE_PRIVATE);
    	String result = null;
    	if(mPreferences != null){
    		// Null when the key was never stored.
    		result = mPreferences.getString(key, null);
    	}
    	return result;
    }
    
    public static Track restoreTrackInfo(){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(
                SharedPreferencesHelper.MUSIC_SHARED_NAME, Context.MODE_PRIVATE);
    	Track track = null;
    	if(mPreferences != null){
    		// A Track is built even when nothing was saved, so absence shows only as its defaults:
    		// empty strings, path "null_path" and duration -1.
    		track = new Track();
    		track.setTrackName(mPreferences.getString(
    				SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_NAME , ""));
    		track.setArtistName(mPreferences.getString(
    				SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_ARTIST, ""));
    		track.setAlbumName(mPreferences.getString(
    				SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_ALBUM, ""));
    		track.setFilePath(mPreferences.getString(
    				SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_PATH , "null_path"));
    		track.setDuration(mPreferences.getInt(
    				SharedPreferencesHelper.TRACK_CUR_PLAYED_TRACK_DURATION, -1));
    	}
    	return track;
    }
    
    /**
     * restoreRepeatMode
     * @return name of the stored repeat mode
     */
    public static String restoreRepeatMode(String shared_name){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	String result = null;
    	if(mPreferences != null){
    		// The default is the name of REPEAT_ALL, so the result always names a repeat mode
    		// unless another string was stored.
    		result = mPreferences.getString(SharedPreferencesHelper.TRACK_CUR_REPEAT_KEY, PlayList.RepeatMode.REPEAT_ALL.toString());
    	}
    	return result;
    }
    
    /**
     * restoreShuffleMode
     * @return name of the stored shuffle mode
     */
    public static String restoreShuffleMode(String shared_name){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	String result = null;
    	if(mPreferences != null){
    		// The default is the name of NORMAL.
    		result = mPreferences.getString(SharedPreferencesHelper.TRACK_CUR_SHUFFLE_KEY, PlayList.ShuffleMode.NORMAL.toString());
    	}
    	return result;
    }
    
    /**
     * restore Cur Tab 
     * @return a String of last Tab
     */
    public static String restoreMemoryListTab(String shared_name){
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	String result = null;
    	if(mPreferences != null){
    		// This fixed string is returned when no tab was stored.
    		result = mPreferences.getString(SharedPreferencesHelper.MEMORY_LIST_CUR_SELECTED_TAB, 
    				"TRACK_ALL_LIST@@@null");
    	}
    	return result;
    }
    
    /** restorePlayProgress to resume play at break point ;**/
    public static int restorePlayProgress(String shared_name) {
    	SharedPreferences mPreferences = mContext.getSharedPreferences(shared_name, Context.MODE_PRIVATE);
    	int result = 0;
    	if (mPreferences != null)
    		result = mPreferences.getInt(SharedPreferencesHelper.CUR_PLAY_PROGRESS, 0);
    	return result;
    }
    
    /** host Tab Index */
    public static int restoreHostTabIndex() {
    	SharedPreferences mPreferences = mContext.getSharedPreferences(SharedPreferencesHelper.HOST_SHARED_NAME, Context.MODE_PRIVATE);
    	int result = 0;
    	if (mPreferences != null)
    		result = mPreferences.getInt(SharedPreferencesHelper.HOST_TAB_INDEX, 0);
    	return result;
    }
    
  //For CurrentPlaying
	public final static String MUSIC_SHARED_NAME = "music";	
	/**
	 * Keys inside the MUSIC_SHARED_NAME file for the last played track.
	 */
	public final static String TRACK_CUR_PLAYED_TRACK_NAME = "cur_track_name";
	public final static String TRACK_CUR_PLAYED_TRACK_ARTIST = "cur_track_artist";
	public final static String TRACK_CUR_PLAYED_TRACK_ALBUM = "cur_track_album";
	public final static String TRACK_CUR_PLAYED_TRACK_PATH = "cur_track_path";
	public final static String TRACK_CUR_PLAYED_TRACK_DURATION = "cur_track_duration";
	/**
	 * Used in whichever file name the caller passes to the repeat and shuffle methods.
	 */
	public final static String TRACK_CUR_REPEAT_KEY = "repeat_mode";
	public final static String TRACK_CUR_SHUFFLE_KEY = "shuffle_mode";
	public final static String CUR_PLAY_PROGRESS = "seek";
	
	public final static String MEMORY_LIST_CUR_SELECTED_TAB = "memory_list_tab";
	
	public final static String HOST_SHARED_NAME = "general";
	/**
	 * Key inside the HOST_SHARED_NAME file.
	 */
	public final static String HOST_TAB_INDEX = "host_tab_index";
}
