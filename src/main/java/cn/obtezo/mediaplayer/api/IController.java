/*
 * Contract for controlling playback, which PlayerModule's subclasses implement. It covers playing,
 * pausing, seeking, skipping and loading a playlist, pushing track information and position
 * outward, and handling player errors.
 */
package cn.obtezo.mediaplayer.api;

import android.os.Bundle;

import cn.obtezo.mediaplayer.entity.FileInfo;

import java.util.ArrayList;

public interface IController {
	public void play();
	public void pause();
	public void stop();
	public int getPosition();
	public void seek(int whereto);
	public boolean isPlaying();
	public boolean isInitialized();
	public void openPlayList(ArrayList<FileInfo> playlist, int curindex);
	public void prev();
	public void next();
	public void deleteSelectedTrack(int index);
	void notifyTrackInfoToSystem();
	void notifyFlyUIToUpdateOSD();
	void notifyPositionToFlyUI(long position);
	void release();
	void playMemoryFile();
	void rewindDown(Bundle bundle);
	void fastForward(Bundle bundle);
	void handlePlayerError(int what, int extra);
}
