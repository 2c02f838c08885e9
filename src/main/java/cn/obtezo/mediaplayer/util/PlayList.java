/*
 * Keeps an ordered list of media file paths and a play order that maps each play position to a
 * track index, and moves a selection through that order under repeat and shuffle modes.
 * openPlayList and addTrack fill both lists. calculateOrder rebuilds the order as an identity or
 * shuffled list while keeping the selected track. selectNext, selectPrev and select move the
 * selected position. The mode setters and toggles reorder the list when needed and push button
 * state into the shared ViewModel, and subclasses turn the selected position into an item of type
 * T through getSelectedItem.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;
import android.util.Log;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Playlist implementation.
 */
public abstract class PlayList<T> {
	
	public final static String TAG = "PlayList";

	/**
	 * Constant true, so every DEBUG-guarded Log.d call in this class runs.
	 */
	public final static boolean DEBUG = true;

	public enum RepeatMode{
		REPEAT_ALL , REPEAT_NONE ,REPEAT_CURRENT
	}
	
	public enum ShuffleMode{
		NORMAL , SHUFFLE , SHUFFLE_AND_REPEAT
	}
	
	/**
     * mFolderPath is path of folder from open media played.
     */
    private String mFolderPath;
    
    /**
     * Assigned in the constructor before the mode setters run, because both setters write button
     * state through it.
     */
    protected ViewModel mViewModel;
    /**
     * Set by reloadPlayList and consumed by the next selectNext or selectPrev, which then jump to
     * position 0 instead of stepping.
     */
    private boolean bReload = false;

	/**
	 * Track paths in load order; a track's index here is the value stored in mPlayOrder.
	 */
	private ArrayList<String> playlist = null;
	
	// ordering and shuffle support
	protected ArrayList<Integer> mPlayOrder = new ArrayList<Integer>();
	/**
	 * A position within mPlayOrder, not a track index; -1 means nothing is selected yet.
	 */
	protected int selected = -1;
	
	private ShuffleMode mShuffleMode = ShuffleMode.NORMAL;
	private RepeatMode mRepeatMode = RepeatMode.REPEAT_ALL;
	
	protected Context mContext;
	
	public PlayList(Context context){
		super();	
		mContext = context;
		playlist = new ArrayList<String>();
		mViewModel = ViewModel.getInstance();
		// The list was assigned just above, so this check always passes and both modes are always
		// restored.
		if ( playlist != null ) {
		//  init play mode
			setShuffleMode(TrackUtils.getCurShuffleMode());
			setRepeatMode(TrackUtils.getCurRepeatMode());
        }
		// The list is still empty here, so this leaves mPlayOrder empty until tracks are added.
		calculateOrder(true);
	}
	
	 /**
     * getFolderPath is getter of mFolderPath.
     * @return mFolderPath is path of folder from open media played.
     */
    public String getFolderPath() {
        return mFolderPath;
    }
	
	public ArrayList<String> getList(){
		return playlist;
	}
	
	/**
	 * Returns a track index, not a play position, or -1 when the path is absent; select takes this
	 * same kind of index.
	 */
	public int getItemIndexOfPlayList(String file_name){
		int nIndex = -1;
		if(playlist != null && !(playlist.isEmpty())){			
			nIndex = playlist.indexOf(file_name);
		}
		return nIndex;
	}
	
	private void testIndex(){
		if (DEBUG) Log.d(PlayList.TAG, "testIndex--> size = " + size());
		if(size() > 0){
			for(int index = 0; index < size(); index++){
				if (DEBUG) Log.d(PlayList.TAG, "testIndex--> path = " + playlist.get(index) + "; index = " + index);
			}
		}
		
	}
	
	public RepeatMode getRepeatMode(){
		return mRepeatMode;
	}
	
	public ShuffleMode getShuffleMode(){
		return mShuffleMode;
	}
	
	public void setRepeatMode(RepeatMode mode){
		if (DEBUG) Log.d(PlayList.TAG, "setShuffleMode mode = " + mode);
		mRepeatMode = mode;
		setRepeatButtonState();
	}
	
	public void setShuffleMode(ShuffleMode mode){
		if (DEBUG) Log.d(PlayList.TAG, "setShuffleMode mode = " + mode);
        // The order is reshuffled only when moving between NORMAL and the shuffled modes;
        // switching between SHUFFLE and SHUFFLE_AND_REPEAT keeps the current order.
        boolean recalculate = false;
        switch (mode) {
            case NORMAL:
            	if (mShuffleMode == ShuffleMode.SHUFFLE || mShuffleMode == ShuffleMode.SHUFFLE_AND_REPEAT)
                	recalculate = true;
                break;
            case SHUFFLE:
            case SHUFFLE_AND_REPEAT:
				if (mShuffleMode == ShuffleMode.NORMAL)
					recalculate = true;
				
            default:
            	break;
        }
        mShuffleMode = mode;
        calculateOrder(recalculate);
		setShuffleButtonState();
	}
	
	public void changeRepeatMode() {
		// Cycles REPEAT_ALL to REPEAT_CURRENT to REPEAT_NONE and back to REPEAT_ALL; entering
		// REPEAT_CURRENT turns shuffle off.
		RepeatMode cur_repeatMode = getRepeatMode();
		RepeatMode new_repeateMode = RepeatMode.REPEAT_ALL;
		switch(cur_repeatMode){
		case REPEAT_ALL:
			new_repeateMode = RepeatMode.REPEAT_CURRENT;
			if (getShuffleMode() == ShuffleMode.SHUFFLE || getShuffleMode() == ShuffleMode.SHUFFLE_AND_REPEAT) {
				setShuffleMode(ShuffleMode.NORMAL);         
            }
			break;
		case REPEAT_NONE:
			new_repeateMode = RepeatMode.REPEAT_ALL;
			break;
		case REPEAT_CURRENT:
			new_repeateMode = RepeatMode.REPEAT_NONE;
			break;
		default:
			break;
		} 
		setRepeatMode(new_repeateMode);
	}
	
	public void changeShuffleMode() {	
		// Toggles NORMAL and SHUFFLE, resetting REPEAT_CURRENT to REPEAT_ALL on the way in;
		// SHUFFLE_AND_REPEAT is passed back unchanged, so the order is kept.
		ShuffleMode cur_shuffle_mode = getShuffleMode();
		ShuffleMode new_shuffle_mode = cur_shuffle_mode;
		switch(cur_shuffle_mode){
		case NORMAL:
			new_shuffle_mode = ShuffleMode.SHUFFLE;
			if (getRepeatMode() == RepeatMode.REPEAT_CURRENT) {
				setRepeatMode(RepeatMode.REPEAT_ALL);
            }
			break;
		case SHUFFLE:
			new_shuffle_mode = ShuffleMode.NORMAL;
			break;
		default:
			break;
		}
		setShuffleMode(new_shuffle_mode);		
	}	
	
	private synchronized void calculateOrder(boolean reshuffle){
		// Example: order [2,0,1] with selected 0 gives old_selected 2; in NORMAL the order becomes
		// [0,1,2] and selected becomes 2, so the same track stays selected.
		if ( mPlayOrder.isEmpty() || reshuffle ) {
			int old_selected = 0 ;
			if ( !mPlayOrder.isEmpty() ) {
				old_selected = mPlayOrder.get(selected);
				mPlayOrder.clear();
			}
            for ( int index=0; index < size(); index++ ) {
            	mPlayOrder.add(index, index);
            }
            switch (mShuffleMode) {
                case NORMAL:
					selected = old_selected;					
                    break;
                case SHUFFLE:
                case SHUFFLE_AND_REPEAT:
                    Collections.shuffle(mPlayOrder);
                    // Finds the position of the track that was selected, so shuffling keeps it.
                    selected = mPlayOrder.indexOf(old_selected);
                    break;
            }
            try {
            	if (DEBUG) Log.d(PlayList.TAG, "calculateOrder PlayList Order :" + mPlayOrder.toString());
            } catch (Exception e) {
            	if (DEBUG) Log.d(PlayList.TAG, "calculateOrder PlayList Order Exception = " + e.toString());
            }
        }
	}
	
	public void addTrack(String track){
		playlist.add(track);
		// Appends the new track's index to the end of the order without reshuffling.
		mPlayOrder.add(size()-1);
	}

	/**
	 * Removes the track at the given position; the selection moves back
	 * when the selected track index >= position.
	 */
	public void remove(int position){
		if ((playlist != null) && (position < playlist.size())) {
			if (position >= 0) {
				if (DEBUG) Log.d(PlayList.TAG, "remove position : " + position);
				int cur = (selected >= 0 && selected < mPlayOrder.size()) ? mPlayOrder.get(selected) : -1;
				// Example: five tracks with track 3 selected; removing position 1 makes cur 2,
				// which is track 3's new index after renumbering.
				if (cur >= position && cur > 0) {
					cur--;
				}
				playlist.remove(position);
				// Removes the entry holding this track index and renumbers the later ones, so the
				// selection still points at the same track for the rebuild that follows.
				mPlayOrder.remove(Integer.valueOf(position));
				for (int i = 0; i < mPlayOrder.size(); i++) {
					if (mPlayOrder.get(i) > position) mPlayOrder.set(i, mPlayOrder.get(i) - 1);
				}
				selected = mPlayOrder.indexOf(cur);
				calculateOrder(true);
			}
		}
	}

	public void openPlayList(ArrayList<FileInfo> open_file, FileUtils.FileType file_type) {
		if (open_file == null || open_file.size() == 0) {
			clearCurPlayList();
			return;
		}
		String[] filelist = FileUtils.getInstance().getFolderFiles(open_file);
		openPlayList(filelist);		
	}

	private void openPlayList(String[] filelist){
		if((filelist != null) && (filelist.length != 0) ){
			playlist.clear();
			mPlayOrder.clear();
			// calculateOrder reads the entry at this position to find the track to keep, so the
			// first track is kept.
			selected = 0;
			for ( String file_path : filelist ) {
				addTrack(file_path);
			}
            calculateOrder(true);
		}
	}	
	
	public abstract T getSelectedItem();
	
	public void select(int src){
		if ( !isEmpty() && src >= 0 && src < playlist.size() )
			selected = mPlayOrder.indexOf(src);
		if (DEBUG) Log.d(PlayList.TAG, "Select selected = " + selected);
	}

	public void selectNext(){
		if ( !isEmpty() ) {
			if (needToReload()) {
				disableReload();
				selected = 0;
			} else {
				// Wraps at the end: with three tracks, position 2 goes to 0.
				selected = (selected + 1) % playlist.size();
				if (DEBUG) Log.d(PlayList.TAG, "Current (next) selected = " + selected);
			}
		}
	}

	public void selectPrev(){
		if ( !isEmpty() ) {
			if (needToReload()) {
				disableReload();
				selected = 0;            
				return;
	        }
			int prevIndex = selected - 1;
			// Wraps at the start: position 0 goes to the last position.
			if(prevIndex >= 0)
				selected = (selected - 1);
			else
				selected = playlist.size() - 1;
		}
		if (DEBUG) Log.d(PlayList.TAG, "Current (prev) selected = " + selected);
	}

	public int getSelectedIndex(){
		// Has a side effect: selected is reset to -1 when the list is empty and to 0 when it is
		// unset on a non-empty list.
		if ( isEmpty() )
			selected = -1;
		if ( selected == -1 && !isEmpty() ) {
			selected = 0;
		}
		return selected;
	}
	
	public int getCurItemPosition() {
		int cur_selected_position = getSelectedIndex();
		if (cur_selected_position == -1) {
			return 0;
		} else {
			// falls back to the selected index when the order lookup fails
			int ret = cur_selected_position;
			try {
				// Turns the play position into a track index, so with order [2,0,1] and position 0
				// the result is 2.
				ret = mPlayOrder.get(cur_selected_position);
			} catch (Exception e){
				
			}
			return (ret == -1) ? 0 : ret;
		}
	}
	
	public int size(){
		return playlist == null ? 0 : playlist.size();
	}
	
	public boolean isEmpty(){
		return (playlist.size() == 0) ;
	}
	
	public void reloadPlayList(){
		bReload = true;
	}
	
	public void disableReload(){
		bReload = false;
	}
	
	private boolean needToReload(){
		return bReload ;
	}
	
	public boolean playlistSerial() {
		if (DEBUG) Log.d(PlayList.TAG, "playlistSerial getRepeatMode = " + getRepeatMode());
		// True only at the last play position with no repeat and no shuffle.
		return ((getRepeatMode() == RepeatMode.REPEAT_NONE) && (getShuffleMode() == ShuffleMode.NORMAL) &&
				(getSelectedIndex() == (size() - 1)));
	}
	
	public void clearCurPlayList() {
		if (DEBUG) Log.d(PlayList.TAG, "clearCurPlayList");
		if(playlist != null)
			playlist.clear();
		if(mPlayOrder != null)
			mPlayOrder.clear();
	}
	
	// repeat button state: REPEAT_ALL = all, REPEAT_NO = none, REPEAT_SINGLE = current
	private void setRepeatButtonState(){
		// Maps each repeat mode to its Ctag value under PLAYER_INT_REPEAT.
		switch (mRepeatMode) {
	        case REPEAT_ALL:
	        	mViewModel.setIntState(Ctag.PLAYER_INT_REPEAT, Ctag.REPEAT_ALL);
	            break;
	        case REPEAT_NONE:
	        	mViewModel.setIntState(Ctag.PLAYER_INT_REPEAT, Ctag.REPEAT_NO);
	            break;
	        case REPEAT_CURRENT:
	        	mViewModel.setIntState(Ctag.PLAYER_INT_REPEAT, Ctag.REPEAT_SINGLE);
	            break;
		
		}
	}
	
	private void setShuffleButtonState(){
		// SHUFFLE_AND_REPEAT leaves both ViewModel states as they were.
		switch (mShuffleMode) {
            case NORMAL:
            	mViewModel.setSelected(Ctag.PLAYER_BOOL_SHUFFLE, false);
            	mViewModel.setBoolState(Ctag.TRISTATE_SHUFFLE, false);
                break;
            case SHUFFLE:
            	mViewModel.setSelected(Ctag.PLAYER_BOOL_SHUFFLE, true);
            	mViewModel.setBoolState(Ctag.TRISTATE_SHUFFLE, true);
                break;
            default:
            	break;
		
		}
	}
	
	
}
