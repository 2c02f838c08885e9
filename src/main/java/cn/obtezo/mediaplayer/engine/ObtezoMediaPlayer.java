/*
 * Wraps one android MediaPlayer and re-issues its prepared, error, completion, buffering and seek
 * callbacks through its own listener interfaces, which receive the wrapper instead of the platform
 * player. A caller sets a data source, which creates a player if release had cleared it, attaches
 * the forwarding listeners and arms a prepare watchdog, then prepares and drives playback through
 * the thin pass-through methods. The player field and the watchdog timer are the shared state:
 * onPrepared, setDataSource, stop, reset and release cancel the timer, and release nulls the
 * player. Most methods swallow IllegalStateException and fall back to 0 or false, so callers learn
 * of problems only through the listeners.
 */
package cn.obtezo.mediaplayer.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import java.io.IOException;

public class ObtezoMediaPlayer {
	private static final String TAG = "FlyMediaPlayer";
	/**
	 * Returned by getCurrentPosition and getDuration when there is no player or it throws
	 * IllegalStateException.
	 */
	private static final int DEFAULT_VALUE = 0;
	/**
	 * These have the same values as the same-named MediaPlayer error constants, so callers can
	 * compare the what or extra passed to OnErrorListener against them.
	 */
	public static final int MEDIA_ERROR_TIMED_OUT = -110;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    /**
     * The two codes below are produced by this wrapper and reach callers only through
     * OnExceptionListener: 2002 when the watchdog expires, 2001 when setDataSource throws
     * IOException.
     */
    public static final int MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT = 2002;
    public static final int MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION = 2001;
	/**
	 * Null after release until the next setDataSource builds a new one; every method except
	 * prepare checks for null before use.
	 */
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Each listener field may stay null, in which case the matching event is dropped, or for
	 * errors reported as unhandled.
	 */
	private OnPreparedListener mFlyOnPreparedListener;
	private OnErrorListener mFlyOnErrorListener;
	private OnCompletionListener mFlyOnCompletionListener ;
	private OnBufferingUpdateListener mFlyOnBufferingUpdateListener;
	private OnSeekCompleteListener mFlyOnSeekCompleteListener;
	private OnExceptionListener mExceptionListener;
	
	/**
	 * One-shot 4000 ms prepare watchdog; onTick is unused because the interval equals the total.
	 * It is armed after every setDataSource call and cancelled only by onPrepared, setDataSource,
	 * stop, reset or release, so a source that never prepares surfaces
	 * MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT through the exception listener.
	 */
	CountDownTimer mDataPrepareTimer = new CountDownTimer(4000, 4000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}
		@Override
		public void onFinish() {
			Log.d(TAG, "mDataPrepareTimer onFinish");
			onExceptionCallback(MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT);
		}
	};
	
	/**
	 * Cancels the watchdog before notifying the caller, so a source that prepares within 4000 ms
	 * never produces the timeout code.
	 */
	MediaPlayer.OnPreparedListener mMediaOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {		
			Log.d(TAG, "onPrepared mFlyOnPreparedListener = " + mFlyOnPreparedListener);
			mDataPrepareTimer.cancel();
			if (mFlyOnPreparedListener != null) {	
				mFlyOnPreparedListener.onPrepared(ObtezoMediaPlayer.this);
				Log.d(TAG, "onPrepared mMediaPlayer = " + mMediaPlayer);
			}
		}
	};
	
	MediaPlayer.OnErrorListener mMediaOnErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "onError mMediaOnErrorListener = " + mMediaOnErrorListener);
			// With no caller listener this returns false, and the platform treats false as
			// unhandled and then calls OnCompletionListener, so a caller without an error listener
			// sees errors as completions.
			return mFlyOnErrorListener != null ? mFlyOnErrorListener.onError(ObtezoMediaPlayer.this, what, extra) : false;
		}
	};
	
	MediaPlayer.OnCompletionListener mMediaOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "onCompletion mMediaOnCompletionListener = " + mMediaOnCompletionListener);
			if (mFlyOnCompletionListener != null) {
				mFlyOnCompletionListener.onCompletion(ObtezoMediaPlayer.this);
			}
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener mMediaBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mFlyOnBufferingUpdateListener != null) {
				mFlyOnBufferingUpdateListener.onBufferingUpdate(ObtezoMediaPlayer.this, percent);
			}
		}
	};
	
	MediaPlayer.OnSeekCompleteListener mMediaSeeOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mFlyOnSeekCompleteListener!= null) {
				mFlyOnSeekCompleteListener.onSeekComplete(ObtezoMediaPlayer.this);
			}
		}
	};
	
	/**
	 * The player is created here, but the forwarding listeners are attached only by setDataSource,
	 * so no callbacks reach the caller before a source is set.
	 */
	public ObtezoMediaPlayer() {
		super();
		mMediaPlayer = new MediaPlayer();
	}
	
	/**
	 * Every path, failure included, ends by attaching listeners and starting the watchdog. For
	 * example, after an IOException the caller gets 2001 at once and, unless stop, reset or
	 * release follows, 2002 about 4000 ms later.
	 */
	public void setDataSource(String filePath){ 
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			Log.d(TAG, "setDataSource mMediaPlayer = new MediaPlayer();");		
		}
        try { 
        	// Cancelling first makes the countdown for this source start from the full 4000 ms
        	// rather than continue from an earlier source.
        	mDataPrepareTimer.cancel();
            mMediaPlayer.setDataSource(filePath); 
        } catch (IllegalArgumentException e) { 
			Log.d(TAG, "setDataSource IllegalArgumentException = " + e.toString());
            e.printStackTrace(); 
        }catch (SecurityException e) { 
			Log.d(TAG, "setDataSource SecurityException = " + e.toString());
            e.printStackTrace(); 
        }catch (IllegalStateException e) { 
			Log.d(TAG, "setDataSource IllegalStateException = " + e.toString());
            e.printStackTrace();
        }catch (IOException e) { 
			Log.d(TAG, "setDataSource IOException = " + e.toString());
			onExceptionCallback(MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION);
        } 
        setMediaPlayerListenner();
        mDataPrepareTimer.start();
        Log.d(TAG, "setDataSource mDataPrepareTimer.start ; mMediaPlayer = " + mMediaPlayer + "; filePath = " + filePath);
    } 
	
	/**
	 * Same flow as the path variant; the context is what MediaPlayer uses to open the URI.
	 */
	public void setDataSource(Context context, Uri uri) {		
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
        try {
        	mDataPrepareTimer.cancel();
            mMediaPlayer.setDataSource(context, uri);
        } catch (IllegalArgumentException e) {
			Log.d(TAG, "setDataSource IllegalArgumentException = " + e.toString());            
        	e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
			Log.d(TAG, "setDataSource IllegalStateException = " + e.toString());            

        } catch (IOException e) {
            e.printStackTrace();
            onExceptionCallback(MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION);
			Log.d(TAG, "setDataSource IllegalStateException = " + e.toString());            
        }
        setMediaPlayerListenner();                
        mDataPrepareTimer.start();
        Log.d(TAG, "setDataSource mMediaPlayer uri = " + uri);
    }	
	
	/**
	 * Single route for the wrapper's own codes; does nothing when no exception listener is set.
	 */
	private void onExceptionCallback(int what) {
		Log.d(TAG, "onExceptionCallback what = " + what);
		if (mExceptionListener != null) {
			mExceptionListener.onException(this, what);
		}
	}

	/**
	 * Run on every setDataSource, so a player created after release forwards its callbacks like
	 * the one from the constructor.
	 */
	private void setMediaPlayerListenner() {
        mMediaPlayer.setOnPreparedListener(mMediaOnPreparedListener); 
        mMediaPlayer.setOnErrorListener(mMediaOnErrorListener);
        mMediaPlayer.setOnCompletionListener(mMediaOnCompletionListener);
        mMediaPlayer.setOnBufferingUpdateListener(mMediaBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mMediaSeeOnSeekCompleteListener);  
        Log.d(TAG, "setMediaPlayerListenner");
	}
	

    /**
     * Blocks until the source is ready. Unlike the other methods it calls the player without a
     * null check, so after release it needs a setDataSource first. Failures are printed and not
     * reported to any listener.
     */
    public void prepare()
    {
        try
        {
        	mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Returns at once; readiness arrives through OnPreparedListener, and a source that never gets
     * ready surfaces as an error callback or the watchdog code.
     */
    public void prepareAsync()
    {
    	Log.d(TAG,"prepareAsync mMediaPlayer = " + mMediaPlayer);
        try
        {
        	if (mMediaPlayer != null) {
        		mMediaPlayer.prepareAsync();
        	}          
        } catch (IllegalStateException e) {
        	Log.d(TAG,"prepareAsync IllegalStateException = " + e.toString());
        }catch (Exception e) {
        	Log.d(TAG,"prepareAsync Exception = " + e.toString());
        }
    }
    
    /**
     * A call in the wrong state is swallowed without logging, so starting before preparation
     * completes has no visible effect here.
     */
    public void start()
    {
    	Log.d(TAG,"start mMediaPlayer = " + mMediaPlayer);
        try { 
        	if (mMediaPlayer != null) {
        		mMediaPlayer.start();
                Log.d(TAG, "start()");
        	}
        } catch (IllegalStateException e) {
        }
    }

    public void pause()
    {
    	Log.d(TAG,"pause ");
        try { 
        	if (mMediaPlayer != null) {
        		mMediaPlayer.pause();
        	}                    
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The timer cancel sits after the player call in the same try, so it runs only when that call
     * does not throw.
     */
    public void stop()
    {
        try { 
        	if (mMediaPlayer != null) {
        		mMediaPlayer.stop();
        	}    
            mDataPrepareTimer.cancel();
        } catch (IllegalStateException e) {
        }catch (Exception e) {
        }
    }

    
    /**
     * Returns the player to its idle state; a new setDataSource is needed before preparing again.
     */
    public void reset()
    {
        try { 
        	if (mMediaPlayer != null) {
        		mMediaPlayer.reset();
        	}    
            mDataPrepareTimer.cancel();
        } catch (IllegalStateException e) {
        }catch (Exception e) {
		}    	
    }

    
    /**
     * As in stop and reset, the timer is cancelled only if release does not throw.
     */
    public void release()
    {
        try { 
        	if (mMediaPlayer != null) {
        		mMediaPlayer.release();  
        	}      
            mDataPrepareTimer.cancel();
        } catch (IllegalStateException e) {
        }catch (Exception e) {
		}
        // Outside the try so the field is cleared even when release fails; the next setDataSource
        // then builds a fresh player.
        mMediaPlayer = null;
    }

    public void seekTo(int msec)
    {
        try { 
        	if (mMediaPlayer != null) {
        		mMediaPlayer.seekTo(msec);
        	}                  
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Returns 0 both before a player exists and in states where the platform throws, so 0 cannot
     * tell "at start" from "unavailable".
     */
    public int getCurrentPosition()
    {
        try { 
        	if (mMediaPlayer != null) {
        		return mMediaPlayer.getCurrentPosition();
        	}    
        } catch (IllegalStateException e) {
        }     	
        return DEFAULT_VALUE;
    }

    public int getDuration()
    {
        try { 
        	if (mMediaPlayer != null) {
        		return mMediaPlayer.getDuration();
        	}            
        } catch (IllegalStateException e) {
        }    		
        return DEFAULT_VALUE;
    }    
    

    /**
     * False also when released or in a failing state, so callers cannot tell that apart from
     * paused.
     */
    public boolean isPlaying()
    {
    	 try { 
         	if (mMediaPlayer != null) {
         		return mMediaPlayer.isPlaying();
         	}
         } catch (IllegalStateException e) {
         }  
        return false;
    }
    

    /**
     * Only reports the player's looping flag; the wrapper has no method to set it.
     */
    public boolean isLooping()
    {
    	 try { 
          	if (mMediaPlayer != null) {
          		return mMediaPlayer.isLooping();
          	}
          } catch (IllegalStateException e) {        
		  } 
        return false;
    }
    

    /**
     * Failures are logged; the call has effect only when made in a state the platform accepts.
     */
    public void setAudioStreamType(int streamtype)
    {
        try { 
        	if (mMediaPlayer != null) {
        		mMediaPlayer.setAudioStreamType(streamtype);
        	}
        } catch (IllegalStateException e) {
        	Log.d(TAG, "setAudioStreamType IllegalStateException e = " + e.toString());
        }     	
    }
    
    public void setVolume(float leftVolume, float rightVolume)
    {
    	 try { 
            	if (mMediaPlayer != null) {
            		mMediaPlayer.setVolume(leftVolume, rightVolume);
            	}
          } catch (IllegalStateException e) {
		  }    	
    }
   
    /**
     * Every wrapper callback interface passes this wrapper, not the underlying MediaPlayer, so
     * listeners stay on the wrapper's methods.
     */
    public static interface OnPreparedListener
    {
        public void onPrepared(ObtezoMediaPlayer player);

    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener)
    {
        mFlyOnPreparedListener = onPreparedListener;      
		Log.d(TAG, "setOnPreparedListener onPreparedListener = " + onPreparedListener);
    }

    /**
     * The returned value is passed back to MediaPlayer as its own onError result; true marks the
     * error handled and stops the follow-on completion callback.
     */
    public static interface OnErrorListener
    {

        public boolean onError(ObtezoMediaPlayer player, int what, int extra);

    }

    public void setOnErrorListener(OnErrorListener onErrorListener)
    {
        mFlyOnErrorListener = onErrorListener;
    }


    public static interface OnCompletionListener
    {
        void onCompletion(ObtezoMediaPlayer player);

    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener)
    {
        mFlyOnCompletionListener = onCompletionListener;
    }



    public static interface OnBufferingUpdateListener
    {
        public void onBufferingUpdate(ObtezoMediaPlayer player, int percent);

    }
    
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener)
    {
        mFlyOnBufferingUpdateListener = onBufferingUpdateListener;
    }
    
    public static interface OnSeekCompleteListener {
    	public void onSeekComplete(ObtezoMediaPlayer player);
    }
    
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
    	mFlyOnSeekCompleteListener = onSeekCompleteListener;
    }
    
    /**
     * Receives only the wrapper's codes, currently 2001 and 2002, kept apart from the platform
     * errors that OnErrorListener gets.
     */
    public static interface OnExceptionListener
    {
        public void onException(ObtezoMediaPlayer player, int what);

    }

    public void setOnExceptionListener(OnExceptionListener onExceptionListener)
    {
    	mExceptionListener = onExceptionListener;
		Log.d(TAG, "setOnExceptionListener onExceptionListener = " + onExceptionListener);
    }

}
