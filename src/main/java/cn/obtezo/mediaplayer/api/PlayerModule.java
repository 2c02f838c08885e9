/*
 * Abstract base for player modules. Its constructor takes the Context from MediaApplication and
 * builds a PlayList for the given id, and its helpers query that list and cycle its repeat and
 * shuffle modes. Subclasses supply notifyChanged, rebuildCurPlayList and saveRepeatMode.
 */
package cn.obtezo.mediaplayer.api;

import android.content.Context;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.util.PlayList;
import cn.obtezo.mediaplayer.util.PlayListFactory;

public abstract class PlayerModule implements IController, IDevice {

	public static final String TAG = "Controller";
	/**
	 * Static, so one flag is shared by every PlayerModule instance; it starts true.
	 */
	private static boolean mExecMemoryPlay = true;// 默认需要MemoryPlay
	protected Context mContext;

	protected PlayList<?> playlist;

	/**
	 * MediaApplication.onCreate must already have run, or a null Context goes to create.
	 */
	public PlayerModule(String puid) {
		mContext = MediaApplication.getInstance().getContext();
		playlist = PlayListFactory.getInstance().create(mContext, puid);
	}

	/**
	 * Leaves mContext and playlist null, so the playlist helpers throw until something assigns
	 * playlist.
	 */
	public PlayerModule() {

	}

	public boolean execMemoryPlay() {
		return mExecMemoryPlay;
	}

	public void enableMemoryPlay() {
		mExecMemoryPlay = true;
	}

	public void cancleMemoryPlay() {
		mExecMemoryPlay = false;
	}

	protected PlayList<?> getPlayList() {
		return playlist;
	}

	protected boolean playlistSerial() {
		return playlist.playlistSerial();
	}

	protected boolean repeatCurrent() {
		return playlist.getRepeatMode() == PlayList.RepeatMode.REPEAT_CURRENT;
	}

	protected boolean playlistExisted() {
		return playlist.getList().size() > 0;
	}
	
	protected void clearCurPlayList(){
		playlist.clearCurPlayList();
	}

	protected abstract void notifyChanged();

	protected abstract void rebuildCurPlayList();

	protected abstract void saveRepeatMode(PlayList.RepeatMode repeatMode,
			PlayList.ShuffleMode shuffleMode);

	/**
	 * After each change both current modes are saved together, so the stored pair matches the
	 * list.
	 */
	public void changeShuffleMode() {
		playlist.changeShuffleMode();
		saveRepeatMode(playlist.getRepeatMode(), playlist.getShuffleMode());

	}

	public void changeRepeatMode() {
		playlist.changeRepeatMode();
		saveRepeatMode(playlist.getRepeatMode(), playlist.getShuffleMode());
	}

}
