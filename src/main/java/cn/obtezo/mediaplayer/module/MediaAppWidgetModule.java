/*
 * Builds and pushes RemoteViews for a small and a large home-screen widget, using skin layouts and
 * cached state: the current track, the play flags, the album cover and the tinted backgrounds.
 * updateAlbumBitmap and the two color-theme updaters store new state and then redraw. Each redraw
 * rebuilds the whole view, binds the click intents and hands the result to AppWidgetManager for a
 * fixed provider component. At startup, onApplicationOncreate sends a placeholder track, and
 * appWidgetInitalization asks the player module to notify or reset the widgets.
 */
package cn.obtezo.mediaplayer.module;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.util.ColorThemeUtils;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.util.TrackUtils;
import cn.obtezo.mediaplayer.view.activity.BaseActivity;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.myview.SkinResource;

/**
 * 负责媒体播放应用程序小部件的显示
 */
public class MediaAppWidgetModule {
	private static MediaAppWidgetModule mAppWidgetModule;
	private static final String TAG = "MediaAppWidgetModule";// 调试目录
	private static final String FIRST_LAYOUT_NAME = "media_appwidget";// 布局名称
	private static final String FIRST_COLOR_THEME_SRC = "appwidget_bg";// 换肤背景
	private static final String FIRST_COLOR_THEME_BG = "appwidget_bg_white";// 换肤颜色
	private static final String SECOND_LAYOUT_NAME = "media_appwidget_large";// 布局名称
	private static final String SECOND_COLOR_THEME_SRC = "large_appwidget_bg";// 换肤背景
	private static final String SECOND_COLOR_THEME_BG = "large_appwidget_bg_white";// 换肤颜色
	private static final String SECOND_DRAWABLE_PLAY = "appwidget_flybtn_play";
	private static final String SECOND_DRAWABLE_PAUSE = "appwidget_flybtn_pause";

	/**
	 * Tinted backgrounds are built on first use and reused on every redraw until a color-theme
	 * update replaces them.
	 */
	private Bitmap second_colortheme_bg = null;// 换肤背景
	private Bitmap first_colortheme_bg = null;// 换肤背景			
	private Track curTrack = null;// 当前播放的歌曲

	/**
	 * Picks the pause or play drawable for the large widget's button, but only while
	 * mIsUpdatePlayButton is true.
	 */
	private boolean mIsPlaying = false;// 小部件是否进行播放

	private boolean mIsUpdatePlayButton = false;// 选择更新小部件状态,更新为true

	private Bitmap albumBitmap = null;// 当前歌曲的专辑封面

	/**
	 * Read once when the instance is made; storeTrackInfo refills it if it is null, and the redraw
	 * and click-binding methods do nothing while it stays null.
	 */
	private Context mContext = MediaApplication.getInstance().getContext();

	public static synchronized MediaAppWidgetModule getInstance() {
		if (null == mAppWidgetModule) {
			mAppWidgetModule = new MediaAppWidgetModule();
		}
		return mAppWidgetModule;
	}

	/**
	 * Stores the cover and redraws both widgets; passing null sets a null cover image and hides
	 * the small widget's overlay.
	 */
	public void updateAlbumBitmap(Bitmap bm) {
		this.albumBitmap = bm;
		updateFirstWidget();
		updateSecondWidget();
	}

	// 目前只输出日志，不更新小部件
	public void updateWidgetTrackInfo(Track track, boolean isPlaying,
			boolean isUpdatePlayButton) {
		Log.d(TAG, "updateWidgetTrackInfo");
	}

	/***
	 * 更新第一个App Widget
	 */
	private void updateFirstWidget() {
		if (mContext != null) {
			// Every redraw starts from a fresh layout, so anything not set below shows the
			// layout's own default.
			RemoteViews views = createRemoteViews(mContext, FIRST_LAYOUT_NAME);
			// 播放信息
			if (curTrack != null) {
				views.setTextViewText(SkinResource.getSkinResourceId(
						"appwidget_track", "id"), curTrack.getTrackName());
				views.setTextViewText(SkinResource.getSkinResourceId(
						"appwidget_artist", "id"), curTrack.getArtistName());
			}

			// 调色板
			if (getEnableColorTheme(mContext)) {
				first_colortheme_bg = first_colortheme_bg == null ? getAppWidgetBackground(
						FIRST_COLOR_THEME_SRC, FIRST_COLOR_THEME_BG)
						: first_colortheme_bg;

				views.setImageViewBitmap(SkinResource.getSkinResourceId(
						"appwidget_bg", "id"), first_colortheme_bg);

			}

			// The cover and its overlay are set only when the skin defines an album_mengban view
			// (nonzero id); the overlay is visible only while a cover bitmap is present.
			if (SkinResource.getSkinResourceId("album_mengban", "id") != 0) {

				if (albumBitmap != null) {
					views.setViewVisibility(SkinResource.getSkinResourceId(
							"album_mengban", "id"), View.VISIBLE);
				} else {
					views.setViewVisibility(SkinResource.getSkinResourceId(
							"album_mengban", "id"), View.INVISIBLE);
				}

				views.setImageViewBitmap(SkinResource.getSkinResourceId(
						"appwidget_album", "id"), albumBitmap);
			}

			// 触发事件
			setFirstWidgetClickListener(views);

			// 更新appwidget
			ComponentName cn = new ComponentName("cn.flyaudio.media",
					"cn.flyaudio.media.widget.MediaAppWidgetProvider");
			AppWidgetManager mAppWidgetManager = AppWidgetManager
					.getInstance(mContext);
			mAppWidgetManager.updateAppWidget(cn, views);
			Log.d(TAG, "updateFirstWidget() ---> ");
		}
	}

	private void updateSecondWidget() {
		if (mContext != null) {
			RemoteViews views = createRemoteViews(mContext, SECOND_LAYOUT_NAME);
			// 播放信息
			if (curTrack != null) {
				views.setTextViewText(SkinResource.getSkinResourceId(
						"large_appwidget_track", "id"), curTrack.getTrackName());
			}

			// 调色板
			if (getEnableColorTheme(mContext)) {
				second_colortheme_bg = second_colortheme_bg == null ? getAppWidgetBackground(
						SECOND_COLOR_THEME_SRC, SECOND_COLOR_THEME_BG)
						: second_colortheme_bg;

				views.setImageViewBitmap(SkinResource.getSkinResourceId(
						"large_appwidget_bg", "id"), second_colortheme_bg);

			}

			// 播放按钮
			if (mIsUpdatePlayButton) {
				// The button drawable is set only when the last stored state asked for it: playing
				// shows the pause image and paused shows the play image.
				if (mIsPlaying) {
					setPlayButtonBackground(views, "appwidget_play",
							SECOND_DRAWABLE_PAUSE);
				} else {
					setPlayButtonBackground(views, "appwidget_play",
							SECOND_DRAWABLE_PLAY);
				}
			}

			// Unlike the small widget there is no overlay here; the cover is set whenever the skin
			// defines the album view.
			if (SkinResource.getSkinResourceId("large_appwidget_album", "id") != 0) {
				views.setImageViewBitmap(SkinResource.getSkinResourceId(
						"large_appwidget_album", "id"), albumBitmap);
			}

			// 触发事件
			setSecondWidgetClickListener(views);

			// 更新appwidget
			ComponentName cn = new ComponentName("cn.flyaudio.media",
					"cn.flyaudio.media.widget.LargeMediaAppWidgetProvider");
			AppWidgetManager mAppWidgetManager = AppWidgetManager
					.getInstance(mContext);
			mAppWidgetManager.updateAppWidget(cn, views);
			Log.d(TAG, "updateSecondWidget() ---> ;isPlaying = " + mIsPlaying);
		}
	}

	/**
	 * 数据更新
	 * 
	 * @param track
	 * @param isPlaying
	 * @param isUpdatePlayButton
	 */
	private void storeTrackInfo(Track track, boolean isPlaying,
			boolean isUpdatePlayButton) {
		// Refills the context if it is null, then records the state that the redraw methods read.
		if (mContext == null)
			mContext = MediaApplication.getInstance().getContext();
		curTrack = track;
		mIsPlaying = isPlaying;
		mIsUpdatePlayButton = isUpdatePlayButton;
	}

	private void setPlayButtonBackground(RemoteViews views, String tag,
			String drawable) {
		// Both the view id and the drawable id are looked up by name in the skin, so a skin can
		// swap the button images.
		views.setImageViewResource(SkinResource.getSkinResourceId(tag, "id"),
				SkinResource.getSkinResourceId(drawable, "drawable"));
	}

	/***
	 * skin_load
	 * 
	 * @param context
	 * @param resource
	 * @return
	 */
	private RemoteViews createRemoteViews(Context context, String resource) {
		// If the skin package contains the layout, the views are inflated from that package,
		// otherwise from this app's package; the layout id comes from SkinResource in both cases.
		if (isResourceInSkinPackage(resource)) {
			return new RemoteViews(SkinResource.getSkinContext()
					.getPackageName(), SkinResource.getSkinResourceId(resource,
					"layout"));
		}
		return new RemoteViews(context.getPackageName(),
				SkinResource.getSkinResourceId(resource, "layout"));
	}

	/**
	 * 触发事件
	 * 
	 * @param view
	 */
	private void setFirstWidgetClickListener(RemoteViews view) {
		if (mContext != null) {
			// Tapping anywhere on the small widget opens the playback activity in a new task,
			// because it is started from outside any activity.
			view.setOnClickPendingIntent(
					SkinResource.getSkinResourceId("appwidget", "id"),
					PendingIntent.getActivity(mContext, 0, new Intent(mContext,
							MusicPlaybackActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));
		}
	}

	/**
	 * The three broadcasts share request code 0 but differ by action, so each button gets its own
	 * PendingIntent; the root view opens the playback activity, as on the small widget.
	 */
	private void setSecondWidgetClickListener(RemoteViews view) {
		if (mContext != null) {
			// 播放/暂停音乐
			view.setOnClickPendingIntent(
					SkinResource.getSkinResourceId("appwidget_play", "id"),
					PendingIntent.getBroadcast(mContext, 0, new Intent(
							"cn.obtezo.action.MEDIA_PLAY_PAUSE"), 0));

			// 音乐下一首
			view.setOnClickPendingIntent(
					SkinResource.getSkinResourceId("appwidget_next", "id"),
					PendingIntent.getBroadcast(mContext, 0, new Intent(
							"cn.obtezo.action.MEDIA_NEXT"), 0));
			// 音乐上一首
			view.setOnClickPendingIntent(
					SkinResource.getSkinResourceId("appwidget_prev", "id"),
					PendingIntent.getBroadcast(mContext, 0, new Intent(
							"cn.obtezo.action.MEDIA_PREV"), 0));

			// 触发activity
			view.setOnClickPendingIntent(
					SkinResource.getSkinResourceId("appwidget", "id"),
					PendingIntent.getActivity(mContext, 0, new Intent(mContext,
							MusicPlaybackActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));
		}
	}

	/**
	 * 更新换肤颜色
	 */
	public void updateSecondWidgetColorTheme() {
		Log.d(TAG, "updateWidgetColorTheme");
		// Recomputes the large widget's tinted background, discarding the cached one, then
		// redraws; nothing happens while the color theme is disabled.
		if (getEnableColorTheme(mContext)) {
			second_colortheme_bg = getAppWidgetBackground(
					SECOND_COLOR_THEME_SRC, SECOND_COLOR_THEME_BG);
			updateSecondWidget();
		}
	}

	/**
	 * 更新换肤颜色
	 */
	public void updateFirstWidgetColorTheme() {
		Log.d(TAG, "updateWidgetColorTheme");
		// Does the same as updateSecondWidgetColorTheme, for the small widget's background and
		// view.
		if (getEnableColorTheme(mContext)) {
			first_colortheme_bg = getAppWidgetBackground(
					FIRST_COLOR_THEME_SRC, FIRST_COLOR_THEME_BG);
			updateFirstWidget();
		}
	}

	// skin color theme mode, always off
	private boolean getEnableColorTheme(Context context) {
		return false;
	}

	/**
	 * AppWidget 播放状态下的背景（根据所选颜色进行处理）
	 * 
	 * @return
	 */
	private Bitmap getAppWidgetBackground(String src, String bgcolor) {
		// The result stays null when either drawable is missing from the skin, and the caller then
		// passes that null to the background view.
		Bitmap tintedBitmap = null;
		Bitmap srcBitmap = ColorThemeUtils
				.drawableToBitmap(SkinResource.getSkinDrawableByName(src));
		Drawable colorBackground = SkinResource.getSkinDrawableByName(bgcolor);
		if (srcBitmap != null && colorBackground != null) {
			// Tints the source image using the background drawable and the theme chosen in
			// BaseActivity.
			tintedBitmap = ColorThemeUtils.colorChange(srcBitmap, colorBackground,
					BaseActivity.getCurColorTheme());
		}
		return tintedBitmap;
	}

	/***
	 * 供需要跨进程加载的框使用
	 * 
	 * @param resource
	 * @return
	 */
	private boolean isResourceInSkinPackage(String resource) {
		// True only when a skin context exists and resolves the name to a nonzero layout id; a
		// lookup that throws counts as absent.
		if (SkinResource.getSkinContext() != null) {
			Context context = SkinResource.getSkinContext();
			try {
				if (context.getResources().getIdentifier(resource, "layout",
						context.getPackageName()) != 0) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public void onApplicationOncreate() {
		Log.d(TAG, "onApplicationOncreate()");
		// Only when no track has been stored yet, a placeholder built from the skin's "track" and
		// "artist" strings is sent; any exception from that call is swallowed so that app start
		// continues.
		if (curTrack == null) {
			Track track = new Track();
			track.setTrackName(SkinResource.getSkinStringByName("track"));
			track.setArtistName(SkinResource.getSkinStringByName("artist"));

			try {
				updateWidgetTrackInfo(track, false, false);
			} catch (Exception e) {
			}

		}

	}

	/**
	 * 程序默认启动
	 */
	public void appWidgetInitalization() {
		// Prefers the player's current track if its file still exists, telling the player module
		// to refresh the widgets with it. Otherwise, a remembered track with a nonempty name makes
		// the player module reset them. If neither holds, nothing is sent.
		Track track = getPlayerModule().getCurTrack();
		Track memoryTrack = TrackUtils.getMemoryTrack();
		// 判断文件是否存在
		if ((track != null) && FileUtils.getInstance().fileExisted(track)) {
			getPlayerModule().notifyAppWidget(track, true);
			Log.d(TAG, "track != null  appwidget initation");
		} else if (memoryTrack != null
				&& !memoryTrack.getTrackName().equals("")) {
			getPlayerModule().resetAppWidget();
			Log.d(TAG,
					"memoryTrack != null  appwidget initation, memoryTrack.trackName = "
							+ memoryTrack.getTrackName());

		}

		Log.d(TAG, "appWidgetInitalization");

	}
	
	private MusicPlayerModule getPlayerModule(){
		return MusicPlayerModule.getInstance();
	}

	private String tagToHexString(int tag) {
		// Returns the hex form of the integer; for example, 255 gives "ff".
		return Integer.toHexString(tag);
	}
}
