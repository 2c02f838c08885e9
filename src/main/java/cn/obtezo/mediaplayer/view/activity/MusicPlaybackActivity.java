/*
 * Runs the music playback screen. It inflates the audio_player layout, finds its widgets by tag,
 * and wires the seek bar and the repeating previous/next buttons. It lists in mTagsUpdate the
 * view-data tags it handles and applies tag updates in updateUI. Album bitmaps arrive as Messages
 * to mHander, which CircleAnimator posts to and which is also handed to
 * MusicPlayerModule.HandlerBitmap. The handler shows a circular crop or a default image and
 * starts, resumes or pauses one shared ObjectAnimator, so that animator must exist before any
 * message is handled; onDestroy drops pending messages and cancels the animator.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.mediaplayer.util.ColorThemeUtils;
import cn.obtezo.mediaplayer.util.Constants;
import cn.obtezo.myview.Flog;
import cn.obtezo.view.widget.MySeekBar;
import cn.obtezo.view.widget.RepeatingButton;
import cn.obtezo.view.widget.TimeTextView;

import java.io.InputStream;

public class MusicPlaybackActivity extends BaseActivity {
	public static final String TAG = "MusicPlaybackActivity";

	public static final boolean DEBUG = true;

	View rootView;

	private TimeTextView mCurTimeText;

	private MySeekBar mSeekBar;
	private RepeatingButton mPrevButton;
	private RepeatingButton mNextButton;

	private FrameLayout mScanProgressLayout;

	private ImageView mIm_Album;

	private static final int ALBUMBITMAP = 11;
	private static final int ALBUMPLAY = 22;
	private static final int ALBUMPAUSE = 33;
	private static final int MALBUMBITMAP = 55;
	private static final int PAUSEBITMAP = 66;
	
	private AnimationSet animationSet;
	
	private ObjectAnimator mCircleAnimator;

	/**
	 * Fires on every progress change, including the setProgress calls made from updateUI, and
	 * rewrites the time text with the raw progress value, so progress and displayed time use the
	 * same unit.
	 */
	private MySeekBar.OnSeekBarProgressChangeListener mSeekBarProgressListener =

	new MySeekBar.OnSeekBarProgressChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Flog.d("C", "SeekBar onChanged");
			mCurTimeText.setTimeText(progress);
		}
	};

	private RepeatingButton.RepeatListener mRepeatListener = new RepeatingButton.RepeatListener() {
		@Override
		public void onRepeat(View view, long howlong, int repeatCount) {
			// The view tag is parsed as hex, so a tag string "310101" gives 0x310101; the next
			// button maps to PLAYER_BTN_FORWARD and the prev button to PLAYER_BTN_BACKWARD, once
			// per repeat tick with the running count.
			int tag = Integer.parseInt(view.getTag().toString(), 16);
			if (tag == Ctag.PLAYER_BTN_NEXT) {
				onViewEvent(Ctag.PLAYER_BTN_FORWARD, repeatCount);
			} else if (tag == Ctag.PLAYER_BTN_PREV) {
				onViewEvent(Ctag.PLAYER_BTN_BACKWARD, repeatCount);
			}
			Flog.d("howlog : " + howlong + " repeatCount : " + repeatCount);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fixMyViewError();
		LayoutInflater inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.audio_player, null);
		setContentView(rootView);
		// A lookup yields null when the layout has no view with that tag; only the seek bar and
		// the two repeat buttons are null-checked below before they are wired.
		mPrevButton = (RepeatingButton) rootView
				.findViewWithTag(tagToString(Ctag.PLAYER_BTN_PREV));
		mNextButton = (RepeatingButton) rootView
				.findViewWithTag(tagToString(Ctag.PLAYER_BTN_NEXT));
		mScanProgressLayout = (FrameLayout) rootView
				.findViewWithTag(VTAG.MUSIC_PLAYBACK_LAYOUT_SCAN);
		mCurTimeText = (TimeTextView) rootView
				.findViewWithTag(tagToString(Ctag.PLAYER_INT_CURRENT_TIME));
		mSeekBar = (MySeekBar) rootView
				.findViewWithTag(tagToString(Ctag.PLAYER_INT_SEEKBAR_PROGRESS));
		mIm_Album = (ImageView) rootView.findViewById(R.id.im_Album);
		// The layout must contain a view tagged "0702", because the lookup result is dereferenced
		// directly to attach mOnClickListener.
		rootView.findViewWithTag("0702").setOnClickListener(mOnClickListener);

		if (mSeekBar != null) {

			mSeekBar.setOnSeekBarProgressChangeListener(mSeekBarProgressListener);

		}

		if (mPrevButton != null) {
			// Both buttons share mRepeatListener, which tells them apart by tag, and report
			// repeats at Constants.REPEAT_INTERVAL.
			mPrevButton.setRepeatListener(mRepeatListener,
					Constants.REPEAT_INTERVAL);
		}

		if (mNextButton != null) {
			mNextButton.setRepeatListener(mRepeatListener,
					Constants.REPEAT_INTERVAL);
		}

		// Of these tags, updateUI below acts on PLAYER_INT_CURRENT_TIME, PLAYER_INT_TOTAL_TIME and
		// SCAN_BOOL_SCAN; its button cases are not in this list.
		mTagsUpdate = new int[] {

		Ctag.PLAYER_STR_ALBUMNAME,

		Ctag.PLAYER_STR_ATRTISTNAME,

		Ctag.PLAYER_STR_TRACKNAME,

		Ctag.PLAYER_BOOL_PLAYING,

		Ctag.PLAYER_BOOL_SHUFFLE,

		Ctag.PLAYER_INT_TOTAL_TIME,

		Ctag.PLAYER_INT_CURRENT_TIME,

		Ctag.PLAYER_INT_REPEAT,

		Ctag.SCAN_BOOL_SCAN,

		Ctag.SCAN_INT_SCAN_RESULT,

		Ctag.SCAN_STR_SCAN_PATH };
		// Must run before the handler is registered, since every album message starts or pauses
		// mCircleAnimator without a null check.
		CircleAnimator(mIm_Album);

		MusicPlayerModule.getInstance().HandlerBitmap(mHander);
	}

	/**
	 * Builds the rotation animator only on the first call. One turn takes 10000 ms, which is 36
	 * degrees per second at a linear rate, restarting from 0 forever.
	 */
	private void CircleAnimator(ImageView mIm_Album) {
		if (mCircleAnimator==null) {
			//创建一个ObjectAnimator 对象 ， 属性动画普通创建方式  
			mCircleAnimator = ObjectAnimator.ofFloat(mIm_Album, "rotation", 0f, 360f);  
			//设置持续时长  
			mCircleAnimator.setDuration(10000);  
			//设置线性插值器  
			mCircleAnimator.setInterpolator(new LinearInterpolator());  
			//设置运动次数   
			mCircleAnimator.setRepeatCount(ObjectAnimator.INFINITE);  
			//播放方式  
			mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);
			// When a track is loaded, posts its album bitmap at once. MALBUMBITMAP, sent while
			// playing, also starts the rotation; PAUSEBITMAP only shows the image. mHander is a
			// field initialiser, so it already exists when onCreate gets here.
			if (mHander!=null&&MusicPlayerModule.getInstance().getCurTrack()!=null) {
				Bitmap bm=MusicPlayerModule.getInstance().getAlbumViewBitmap();
				if (MusicPlayerModule.getInstance().isPlaying()) {
					Message mgs = new Message();
					mgs.obj = bm;
					mgs.what = MALBUMBITMAP;
					mHander.sendMessage(mgs);
				}else {
					Message mgs = new Message();
					mgs.obj = bm;
					mgs.what = PAUSEBITMAP;
					mHander.sendMessage(mgs);
				}
			}
			
		}
	}

	

	/**
	 * Inflates the layout resource named "main", found by name through getIdentifier, and sets it
	 * as content; onCreate then replaces it with audio_player.
	 */
	private void fixMyViewError() {
		LayoutInflater MainInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int initPreloadViewsID = this.getResources().getIdentifier("main",
				"layout", getPackageName());
		View initMainView = MainInflater.inflate(initPreloadViewsID, null);
		setContentView(initMainView);
	}

	@Override
	protected View getRootLayout() {
		return rootView;
	}

	@Override
	protected void updateUI(int tagWithMethod) {
		// viewData is fetched with the method bits masked off, but the switch compares the full
		// tagWithMethod, so a case matches only when the incoming value equals the plain tag
		// constant.
		int tag = Ctag.TAG_REMOVE_METHOD_MASK & tagWithMethod;
		BaseViewData viewData = mViewModel.getViewDataProperty(tag);
		switch (tagWithMethod) {
		case Ctag.PLAYER_BTN_LIST:
			startMediaBrowserActivity(this);
			break;
		case Ctag.PLAYER_BTN_BACK:
			backToHome(this);
			break;
		case Ctag.PLAYER_BTN_AUDIO:
			handleOnAudioBtnClick(this);
			break;
		// Negative times are clamped: -1 sets progress 0, while 95000 is passed through unchanged.
		// The progress change then reaches mCurTimeText through the seek bar listener.
		case Ctag.PLAYER_INT_CURRENT_TIME:
			if (viewData != null) {
				if (mSeekBar != null) {
					int currentTime = ((TextViewData) viewData).getText_int();
					if (currentTime < 0) {
						mSeekBar.setProgress(0);
					} else {
						mSeekBar.setProgress(currentTime);
					}

				}
			}
			break;
		// The total time becomes the seek bar maximum, so current and total time must be in the
		// same unit.
		case Ctag.PLAYER_INT_TOTAL_TIME:
			if (viewData != null) {
				if (mSeekBar != null) {
					mSeekBar.setMax(((TextViewData) viewData).getText_int());
				}
			}
			break;
		case Ctag.SCAN_BOOL_SCAN:
			if (viewData != null) {
				handlerScanEvent(viewData);
			}
			break;
		}
	}

	/**
	 * Casts to ButtonViewData, so SCAN_BOOL_SCAN data must be of that type. True shows the
	 * scanning overlay; false hides it with GONE, so it takes no space.
	 */
	private void handlerScanEvent(BaseViewData data) {
		ButtonViewData bvd = (ButtonViewData) data;
		boolean state = bvd.getBoolState();
		if (state) {
			mScanProgressLayout.setVisibility(View.VISIBLE);
		} else {
			mScanProgressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * REORDER_TO_FRONT brings an existing MediaBrowserActivity to the top of the task instead of
	 * creating a second one.
	 */
	private void startMediaBrowserActivity(Context context) {
		Intent intent = new Intent(context, MediaBrowserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "MusicPlaybackActivity ----> onDestroy");
		// Drops every pending message so none reaches the views after destruction; the animator is
		// cancelled because it repeats forever.
		mHander.removeCallbacksAndMessages(null);
		mCircleAnimator.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "MusicPlaybackActivity ----> onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	public static void backToHome(Context context) {
	}

	/**
	 * Sends a fixed broadcast action with a byte "ID" extra; nothing here waits for a reply.
	 */
	private void handleOnAudioBtnClick(Context context) {
		Intent intent_audio = new Intent("cn.flyaudio.launcher.senddata");
		intent_audio.putExtra("ID", (byte) 10);
		context.sendBroadcast(intent_audio);
	}

	/**
	 * Created with the no-argument constructor while the activity is instantiated, so messages are
	 * handled on the main thread and may touch views.
	 */
	@SuppressLint("NewApi")
	private Handler mHander = new Handler() {
		// Animator.pause() and resume(), used below, need API 19.
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALBUMBITMAP:
			// ALBUMBITMAP and MALBUMBITMAP share this branch. The rotation starts, and the bitmap
			// is cropped to a circle; a null msg.obj instead shows the bundled mp3_album_image
			// uncropped.
			case MALBUMBITMAP:
				Bitmap albumBitmap = (Bitmap) msg.obj;
				mCircleAnimator.start();
				
				if (null != albumBitmap) {
					Bitmap circleBitmap = ColorThemeUtils.getCircleBitmap(albumBitmap);
					mIm_Album.setImageBitmap(circleBitmap);
				} else {
					InputStream is = MusicPlaybackActivity.this
							.getResources().openRawResource(
									R.drawable.mp3_album_image);
					Bitmap defaultBitmap = BitmapFactory.decodeStream(is);
					mIm_Album.setImageBitmap(defaultBitmap);
				}
				break;
			// Same image handling as above, but the animator is left alone, so a paused rotation
			// stays paused.
			case PAUSEBITMAP:
				Bitmap bum = (Bitmap) msg.obj;
				if (bum != null) {
					Bitmap circleBitmap = ColorThemeUtils.getCircleBitmap(bum);
					mIm_Album.setImageBitmap(circleBitmap);
				} else {
					InputStream is = MusicPlaybackActivity.this
							.getResources().openRawResource(
									R.drawable.mp3_album_image);
					Bitmap defaultBitmap = BitmapFactory.decodeStream(is);
					mIm_Album.setImageBitmap(defaultBitmap);
				}
				break;
			// Continues from the paused angle if the animator was started before; otherwise starts
			// from 0 degrees.
			case ALBUMPLAY:
				if (mCircleAnimator.isStarted()) {
					mCircleAnimator.resume();
				}else{
					mCircleAnimator.start();
				}
				break;
			// pause() keeps the current angle, so a later ALBUMPLAY resumes from there.
			case ALBUMPAUSE:
					mCircleAnimator.pause();
				break;
			}
		}
	};
	
	// 返回到汽车助手动作
	String ACTION_BACK_TO_HOME = "cn.obtezo.carassist.intent.LAUNCH";
	
	/**
	 * Back is consumed and launches ACTION_BACK_TO_HOME instead of finishing, so this activity
	 * stays in its task.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ACTION_BACK_TO_HOME);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Dispatches on the clicked view's tag string, which must be non-null. "0702" launches
	 * ACTION_BACK_TO_HOME; "virtual_light" opens ScreenOffActivity in a new task; any other tag is
	 * ignored.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String str = v.getTag().toString();
			// 返回到汽车助手
			if (str.equals("0702")) {
				Intent intent = new Intent(ACTION_BACK_TO_HOME);
				startActivity(intent);
			} //息屏
			else if (str.equals("virtual_light")) {
				Log.d("test", "onClk light");
				Intent intent = new Intent(MusicPlaybackActivity.this, ScreenOffActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	};
}
