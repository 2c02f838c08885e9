/*
 * Plays music through a single ObtezoMediaPlayer behind the IMediaServiceCallback interface.
 * openFile resets the player, sets a file path or content Uri as its data source on the music
 * stream, and starts asynchronous preparation. The internal prepared relay then sets mIsPrepared,
 * and play() and seek() check that flag before touching the player. The internal relay listeners
 * stay attached to the player and look up the external listener only when an event fires, so the
 * setters can be called before or after openFile.
 */
package cn.obtezo.mediaplayer.engine;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import cn.obtezo.mediaplayer.api.IMediaServiceCallback;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnBufferingUpdateListener;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnCompletionListener;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnErrorListener;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnExceptionListener;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnPreparedListener;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnSeekCompleteListener;
import cn.obtezo.mediaplayer.util.StringUtils;

import java.io.File;

/**
 * Wraps one ObtezoMediaPlayer and forwards its callbacks to listeners set through the
 * IMediaServiceCallback setters. The player is created here and again on open or initMediaPlayer
 * after release() drops it to null.
 */
public class MusicPlayerEngine implements IMediaServiceCallback {
    private final static String TAG = "FlyMusicPlayerEngine";
    private Context mContext;
    private ObtezoMediaPlayer mFlyMediaPlayer;

    /**
     * True only from onPrepared until the next openFile, reset or release; play() and seek() do
     * nothing while it is false.
     */
    private boolean mIsPrepared = false;
    /**
     * Set as soon as prepareAsync returns without throwing, before preparation has finished, and
     * also by play(); only reset and release clear it.
     */
    private boolean mIsInitialized = false;

    /**
     * External listeners may be null; every relay checks for null before calling one.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnExceptionListener mOnExceptionListener;

    /**
     * The player is created here, but no listeners are attached to it until openFile runs.
     */
    public MusicPlayerEngine(Context mContext) {
        this.mContext = mContext;
        mFlyMediaPlayer = new ObtezoMediaPlayer();
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        // Any exception gives false, including the NullPointerException thrown when release() has
        // left mFlyMediaPlayer null.
        try {
            isPlaying = mFlyMediaPlayer.isPlaying();
        } catch (Exception e) {

        }
        return isPlaying;
    }

    OnPreparedListener mFlyOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(ObtezoMediaPlayer mp) {
            // The flag is set before the external listener runs, so a listener that calls play()
            // from onPrepared will start playback.
            mIsPrepared = true;

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            Log.d(TAG, "onPrepared");
        }
    };

    OnCompletionListener mFlyOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(ObtezoMediaPlayer mp) {
            Log.d(TAG, "onCompletion");
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    OnErrorListener mFlyOnErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(ObtezoMediaPlayer mp, int what, int extra) {
            // With no external listener set, the relay logs the code and returns false; otherwise
            // it returns the listener's own answer.
            boolean res = false;
            if (mOnErrorListener != null) {
                res = mOnErrorListener.onError(mp, what, extra);
            } else {
                Log.d(TAG, "mFlyOnErrorListener what = " + what);
            }
            return res;
        }
    };

    OnBufferingUpdateListener mFlyOnBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(ObtezoMediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
            Log.d(TAG, "mFlyOnBufferingUpdateListener percent = " + percent);
        }
    };

    OnSeekCompleteListener mFlyOnSeekCompleteListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(ObtezoMediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
            Log.d(TAG, "mFlyOnSeekCompleteListener");
        }
    };

    OnExceptionListener mFlyOnExceptionListener = new OnExceptionListener() {
        @Override
        public void onException(ObtezoMediaPlayer mp, int what) {
            if (mOnExceptionListener != null) {
                mOnExceptionListener.onException(mp, what);
            }
            Log.d(TAG, "mFlyOnExceptionListener what = " + what);
        }
    };

    @Override
    public void openFile(String path) {
        Log.d(TAG, "openFile path = "+path);
        // The path must not be null, since new File(path) and startsWith both need it.
        File file = new File(path);
        if (!path.startsWith("content://") && !file.exists()) {
            Log.d(TAG, "openFile file.exists = false return ");
            return;
        }
        if (mFlyMediaPlayer == null) {
            mFlyMediaPlayer = new ObtezoMediaPlayer();
            Log.d(TAG, "mFlyMediaPlayer = null, new FlyMediaPlayer() ");
        }

        // The exception relay is attached first, ahead of reset and the data-source calls.
        setExceptionListener();
        // The prepared listener is attached before prepareAsync so onPrepared cannot be missed;
        // the Uri overload attaches it the same way.
        mFlyMediaPlayer.setOnPreparedListener(mFlyOnPreparedListener);
        // Clearing the flag before reset makes play() and seek() ignore the player until the new
        // source reports prepared.
        mIsPrepared = false;
        mFlyMediaPlayer.reset();

        // If any step throws, the exception is dropped, mIsInitialized keeps its earlier value,
        // and mIsPrepared stays false, so play() does nothing.
        try {
            if (path.startsWith("content://")) {
                mFlyMediaPlayer.setDataSource(mContext, Uri.parse(path));
            } else {
                mFlyMediaPlayer.setDataSource(path);
            }
            mFlyMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mFlyMediaPlayer.prepareAsync();
            mIsInitialized = true;
        } catch (Exception ex) {

        }
        // This runs on every path past the early return, whether or not the data-source setup
        // threw.
        setMediaPlayerListenner();
    }

    @Override
    public void openFile(Uri uri) {
        Log.d(TAG, "openFile uri = " + uri);
        // An empty Uri string returns early. Unlike the String overload, there is no existence
        // check here.
        if (StringUtils.isEmpty(uri.toString())) {
            return;
        }
        if (mFlyMediaPlayer == null) {
            mFlyMediaPlayer = new ObtezoMediaPlayer();
        }

        setExceptionListener();
        mFlyMediaPlayer.setOnPreparedListener(mFlyOnPreparedListener);
        mIsPrepared = false;
        mFlyMediaPlayer.reset();

        try {
            mFlyMediaPlayer.setDataSource(mContext, uri);
            mFlyMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mFlyMediaPlayer.prepareAsync();
            mIsInitialized = true;
        } catch (Exception ex) {
        }
        setMediaPlayerListenner();
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public void play() {
        Log.d(TAG, "play() mIsPrepared = "+mIsPrepared + "; mFlyMediaPlayer = "+mFlyMediaPlayer);
        // Calling play() right after openFile usually does nothing, because preparation is
        // asynchronous; the start has to come from onPrepared or later.
        if (mFlyMediaPlayer != null && mIsPrepared) {
            mFlyMediaPlayer.start();
            mIsInitialized = true;
        }
    }

    @Override
    public void pause() {
        if (mFlyMediaPlayer != null) {
            mFlyMediaPlayer.pause();
            Log.d(TAG, "pause");
        }
    }

    @Override
    public void reset() {
        // The player object is kept, but both flags are cleared, so another openFile is needed
        // before play or seek take effect.
        if (mFlyMediaPlayer != null) {
            mFlyMediaPlayer.reset();
            mIsPrepared = false;
            mIsInitialized = false;
            Log.d(TAG, "reset");
        }
    }

    @Override
    public void stop() {
        if (mFlyMediaPlayer != null) {
            // stop() leaves both flags as they were, so mIsPrepared can still be true afterwards.
            mFlyMediaPlayer.stop();
            Log.d(TAG, "stop");
        }
    }

    @Override
    public void release() {
        if (mFlyMediaPlayer != null) {
            mFlyMediaPlayer.release();
            // Until initMediaPlayer or openFile creates a new player, the getters return 0 and the
            // control methods do nothing.
            mFlyMediaPlayer = null;
            mIsPrepared = false;
            mIsInitialized = false;
            Log.d(TAG, "release");
        }
    }


    @Override
    public void seek(int whereto) {
        // Both flags must be true, so a seek made between openFile and onPrepared is dropped
        // rather than queued.
        if (mFlyMediaPlayer != null && mIsPrepared && mIsInitialized) {
            mFlyMediaPlayer.seekTo(whereto);
            Log.d(TAG, "seek whereto = " + whereto);
        }
    }

    @Override
    public int getDuration() {
        // Gives 0 when there is no player; otherwise it returns whatever the player reports.
        return mFlyMediaPlayer != null ? mFlyMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getPosition() {
        return mFlyMediaPlayer != null ? mFlyMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setVolume(float volume) {
        if (mFlyMediaPlayer != null) {
            // The same value goes to the left and right channels.
            mFlyMediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void closeExternalStorageFiles() {
        // Only the player's listeners are detached; the player and its data source stay as they
        // are.
        resetMediaListener();
        Log.d(TAG, "closeExternalStorageFiles");
    }

    @Override
    public void resetMediaListener() {
        // Five relays are detached, but the exception relay stays on. The stored external
        // listeners are kept, so the next openFile attaches the relays again.
        if (mFlyMediaPlayer != null) {
            Log.d(TAG, "resetMediaListener");
            mFlyMediaPlayer.setOnPreparedListener(null);
            mFlyMediaPlayer.setOnCompletionListener(null);
            mFlyMediaPlayer.setOnErrorListener(null);
            mFlyMediaPlayer.setOnBufferingUpdateListener(null);
            mFlyMediaPlayer.setOnSeekCompleteListener(null);
        }
    }

    private void setMediaPlayerListenner() {
    	Log.d(TAG, "setMediaPlayerListenner");
        // The catch covers the case of a null mFlyMediaPlayer; each relay is a fixed field, so
        // setting it again replaces the earlier one with the same object.
        try {
            mFlyMediaPlayer.setOnCompletionListener(mFlyOnCompletionListener);
            mFlyMediaPlayer.setOnErrorListener(mFlyOnErrorListener);
            mFlyMediaPlayer.setOnBufferingUpdateListener(mFlyOnBufferingUpdateListener);
            mFlyMediaPlayer.setOnSeekCompleteListener(mFlyOnSeekCompleteListener);
        } catch (NullPointerException e) {
            Log.d(TAG, "setMediaPlayerListenner NullPointerException e= " + e.toString());
        }
    }

    private void setExceptionListener() {
        Log.d(TAG, "setExceptionListener mFlyOnExceptionListener = " + mFlyOnExceptionListener);
        try {
            mFlyMediaPlayer.setOnExceptionListener(mFlyOnExceptionListener);
        } catch (NullPointerException e) {
            Log.d(TAG, "setExceptionListener NullPointerException e = " + e.toString());
        }
    }

    @Override
    public void initMediaPlayer() {
        // An existing player is kept as it is, so calling this more than once creates nothing new.
        if (mFlyMediaPlayer == null) {
            mFlyMediaPlayer = new ObtezoMediaPlayer();
            Log.d(TAG, "initMediaPlayer");
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        // The setters only store the listener; the relays read these fields on each event, so a
        // replacement takes effect without attaching anything to the player again.
        this.mOnPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.mOnCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.mOnErrorListener = onErrorListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        this.mOnSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        this.mOnBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnExceptionListener(OnExceptionListener onExceptionListener) {
        this.mOnExceptionListener = onExceptionListener;
        Log.d(TAG, "setOnExceptionListenner onExceptionListener = " + onExceptionListener);
    }
}
