/*
 * Static helper layer for a music player. It persists the current track, repeat and shuffle modes
 * and seek position through SharedPreferencesHelper under the "music" key, and resolves track
 * metadata from DataModule with a parser fallback. It also sends playback broadcasts (state, track
 * details, position, audio focus) and builds the playback notification from skin resources. Every
 * broadcast and notification method goes through the static context set by attachContext, so
 * attachContext must run before any of them. One Notification object is created lazily and then
 * reused by every notifyStatus call.
 */
package cn.obtezo.mediaplayer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.DataModule;
import cn.obtezo.mediaplayer.util.PlayList.RepeatMode;
import cn.obtezo.mediaplayer.util.PlayList.ShuffleMode;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;
import java.util.Collections;

public class TrackUtils {

	public static final String TAG = "TrackUtils";
	
	public static final String ACTION_MEDIA_FOCUS_STATE = "cn.obtezo.action.MEDIA_FOCUS_STATE";
	public static final String ACTION_TRACK_DETAILS = "cn.obtezo.action.MEDIA_TRACK_DETAILS";
	public static final String ACTION_TRACK_SEEKBAR_POSITION = "cn.obtezo.action.MEDIA_TRACK_SEEKBAR_POSITION";
	public static final String ACTION_SONGINFO = "cn.flyaudio.media.action.SONGINFO";
	public static final String ACTION_REQUEST_MEDIA_FOCUS = "cn.obtezo.action.MEDIA_REQUEST_FOCUS";
	private static final String NOTIFICATION_CHANNEL = "music_playback";
	
	/**
	 * Shared by every broadcast, notification and content query; it stays null until
	 * attachContext, and any of those calls made earlier throws NullPointerException.
	 */
	private static Context mContext;
	/**
	 * Built on the first notifyStatus call; later calls only replace its view, icon, intent and
	 * flags, and getNotification returns null before that first call.
	 */
	private static Notification mNotification = null;

	public static void attachContext(Context context) {
		mContext = context;
	}

	/**
	 * Sorts the given list in place with TrackComparator and returns the same list; a null or
	 * empty list is returned untouched.
	 */
	public static ArrayList<Track> getTracksByLetterOrder(
			ArrayList<Track> tracks) {
		if (tracks != null && tracks.size() > 0) {
			Collections.sort(tracks, new TrackComparator());
		}
		return tracks;
	}

	/**
	 * Close failures are swallowed so this can run from a finally block without masking an earlier
	 * exception; null is ignored.
	 */
	public static void closeDB(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
			}
		}
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	public static void saveCurTrack(Track curTrack) {
		SharedPreferencesHelper.storeTrackInfo(curTrack);
	}

	public static Track getMemoryTrack() {
		return SharedPreferencesHelper.restoreTrackInfo();
	}
	
	/**
	 * 获取曲目信息
	 */
	public static Track getTrackInfo(String filePath) {
		// DataModule is asked first, and the file is parsed only when it has no track for this
		// path.
		Track track = DataModule.getInstance().getTrackByPath(filePath);
		if (track == null) {
			track = Helper.parseTrackInfoByReceiver(filePath);
			Log.d(TAG, "自己解析歌曲信息 = " + filePath);
		}
		return track;
	}

	/**
	 * 先从媒体数据库查询音乐数据
	 * 
	 * @param filePath
	 *            曲目的绝对路径名称
	 */
	private static Track querySystemTrackInfo(String filePath) {
		Track track = null;
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		String[] columns = new String[] { MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };
		String whereSQL = MediaStore.Audio.Media.DATA + " = ?";
		String[] whereValues = new String[] { filePath };
		try {
			// Takes the text between the last '/' and the last '.', so "/sdcard/Music/a.b.mp3"
			// gives "a.b"; a path with no '.' makes substring throw, which the catch turns into a
			// null result.
			String songName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
			cursor = resolver.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
					whereSQL, whereValues, null);
			// Only the first matching row is read; no row leaves track null.
			if (cursor != null && cursor.moveToNext()) {
				track = new Track();
				String artistName = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				String AlbumName = cursor.getString(cursor
						.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				// A row with an empty artist or album is rejected and the method returns null,
				// even though a row was found.
				if (!StringUtils.isEmpty(artistName)
						&& !StringUtils.isEmpty(AlbumName)) {
					track.setTrackName(songName);
					track.setArtistName(artistName);
					track.setAlbumName(AlbumName);
					// MediaStore duration is in milliseconds; integer division stores whole
					// seconds, so 215340 becomes 215.
					track.setDuration(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000);
					track.setFilePath(filePath);
					// For "/sdcard/Music/a.b.mp3" the parent path is "/sdcard/Music" and the
					// extension is "mp3".
					track.setParentPath(filePath.substring(0, filePath.lastIndexOf("/")));
					track.setExtName(filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()));
					track.setPinyinName(StringUtils.getPinyinString(songName));
					track.setPinyinName_simple(StringUtils.getSimplePinyinString(songName));
					track.setPinyinName_artist(StringUtils.getSimplePinyinString(artistName));
					track.setPinyinName_album(StringUtils.getSimplePinyinString(AlbumName));
				} else {
					MyLog.d(TAG, "queryTrackInfo Failed!!! ArtistName or AlbumName is Empty!!!");
					Log.d(TAG, "queryTrackInfo Failed!!! ArtistName or AlbumName is Empty!!!");
					track = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			track = null;
		} finally {
			// Runs on success, rejection and exception alike, so the cursor is always released.
			TrackUtils.closeCursor(cursor);
		}
		return track;
	}
	
	public static void saveRepeatAndShuffleMode(RepeatMode repeat, ShuffleMode shuffle) {
		// Stored as enum toString values, which the two getters below compare against, so modes
		// round-trip.
		SharedPreferencesHelper.storeRepeatMode("music", repeat.toString());
		SharedPreferencesHelper.storeShuffleMode("music", shuffle.toString());
	}
	
	public static RepeatMode getCurRepeatMode() {
		String curRepeatMode = SharedPreferencesHelper.restoreRepeatMode("music");
		// Any stored value that is neither REPEAT_ALL nor REPEAT_CURRENT, including a missing one,
		// ends as REPEAT_NONE.
		RepeatMode repeat = RepeatMode.REPEAT_ALL;
		if (RepeatMode.REPEAT_ALL.toString().equals(curRepeatMode)) {
			repeat = RepeatMode.REPEAT_ALL;
		} else if (RepeatMode.REPEAT_CURRENT.toString().equals(
				curRepeatMode)) {
			repeat = RepeatMode.REPEAT_CURRENT;
		} else {
			repeat = RepeatMode.REPEAT_NONE;
		}
		return repeat;
	}

	public static ShuffleMode getCurShuffleMode() {
		String curShuffleMode = SharedPreferencesHelper.restoreShuffleMode("music");
		// A missing or unrecognised stored value ends as NORMAL.
		ShuffleMode shuffle = ShuffleMode.NORMAL;
		if (ShuffleMode.SHUFFLE.toString().equals(curShuffleMode)) {
			shuffle = ShuffleMode.SHUFFLE;
		} else if (ShuffleMode.SHUFFLE_AND_REPEAT.toString().equals(
				curShuffleMode)) {
			shuffle = ShuffleMode.SHUFFLE_AND_REPEAT;
		} else {
			shuffle = ShuffleMode.NORMAL;
		}
		return shuffle;
	}
	
	/**
	 * 读取上次保存的播放进度条的位置
	 */
	public static int restoreLastSeekBarPosition() {
		return SharedPreferencesHelper.restorePlayProgress("music");
	}
	
	public static void storeCurrentSeekBarPosition(int posiiton) {
		SharedPreferencesHelper.storePlayProgress("music", posiiton);
	}
	
	public static boolean memoryTrackExisted() {
		final String memoryFilePath = getMemoryTrackPath();
		// Both a null path and the "null_path" marker count as no remembered track.
		return memoryFilePath != null && !"null_path".equals(memoryFilePath);
	}
	
	public static String getMemoryTrackPath() {
		// Each getMemoryTrack call restores from preferences again, so the track is read twice
		// when one exists.
		return getMemoryTrack() == null ? null : getMemoryTrack().getFilePath();
	}
	
	public static void notifyFlyUIToUpdateOSD(int totalCount, int pos, Track track) {
		if (track != null) {
			// Sends position, total count and title only; a null track sends nothing.
			Intent intent = new Intent(ACTION_SONGINFO);
			intent.putExtra("index", pos);
			intent.putExtra("totals", totalCount);
			intent.putExtra("title", track.getTrackName());
			mContext.sendBroadcast(intent);
		}
	}

	public static void notifyTrackInfoToFlyUI(int totalCount, int pos, Track curTrack) {
		if (curTrack != null) {
			// Carries the full details, duration in the units Track stores, for receivers that
			// show more than the title.
			Intent intent = new Intent(ACTION_TRACK_DETAILS);
			intent.putExtra("index", pos);
			intent.putExtra("totals", totalCount);
			intent.putExtra("duration", curTrack.getDuration());
			intent.putExtra("title", curTrack.getTrackName());
			intent.putExtra("album", curTrack.getAlbumName());
			intent.putExtra("artist", curTrack.getArtistName());
			mContext.sendBroadcast(intent);
		}
	}
	
	public static void notifyStatusToFlyUI(String status) {
		Intent intent = new Intent("cn.obtezo.action.MEDIA_PLAY_STATE");
		intent.putExtra("PlayState", status);
		mContext.sendBroadcast(intent);
	}

	public static void notifyPositionToFlyUI(long position, Track track) {
		// A negative position or null track sends nothing; position goes out as a long extra.
		if (position >= 0 && track != null) {
			Intent intent = new Intent(ACTION_TRACK_SEEKBAR_POSITION);
			intent.putExtra("position", position);
			intent.putExtra("duration", track.getDuration());
			mContext.sendBroadcast(intent);
		}
	}
	
	public static void notifyStatus(Track track, boolean isPlayState, boolean isPlaying) {
		// With a null track both text fields stay empty instead of failing.
		String track_name = "";
		String album_artist = "";
		if (track != null) {
			track_name = track.getTrackName();
			album_artist = track.getAlbumName() + "-" + track.getArtistName();
		}
		RemoteViews updateViews = new RemoteViews(SkinResource.getSkinContext()
				.getPackageName(), SkinResource.getSkinResourceId("notification",
				"layout"));
		updateViews.setTextViewText(
				SkinResource.getSkinResourceId("notification_track", "id"), track_name);
		updateViews.setTextViewText(
				SkinResource.getSkinResourceId("notification_album_artist", "id"), album_artist);
		// Each button gets a broadcast PendingIntent carrying its own action, so receivers tell
		// play/pause, next and previous apart by action.
		setPendingIntent(updateViews, SkinResource.getSkinResourceId(
				"notification_play", "id"), "cn.obtezo.action.MEDIA_PLAY_PAUSE");
		// 移动到下一首
		setPendingIntent(updateViews, SkinResource.getSkinResourceId(
				"notification_next", "id"), "cn.obtezo.action.MEDIA_NEXT");
		// 移动到上一首
		setPendingIntent(updateViews, SkinResource.getSkinResourceId(
				"notification_prev", "id"), "cn.obtezo.action.MEDIA_PREV");
		NotificationManager noticeManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Created once; later calls reuse the same object so the posted notification is updated
		// rather than recreated.
		if (mNotification == null)
			mNotification = createNotification(noticeManager);
		mNotification.contentView = updateViews;
		mNotification.icon = R.drawable.icon;
		// FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent, and REORDER_TO_FRONT
		// brings an existing MusicPlaybackActivity forward rather than stacking a new one.
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0,
				new Intent()
						.setClass(mContext, MusicPlaybackActivity.class)
						.setFlags(
								Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
										| Intent.FLAG_ACTIVITY_NEW_TASK),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mNotification.contentIntent = pIntent;

		// Playing shows the pause image and marks the notification ongoing; paused shows the play
		// image and lets it be dismissed.
		if (isPlaying) {
			updateViews.setImageViewResource(
					SkinResource.getSkinResourceId("notification_play", "id"), 
					SkinResource.getSkinResourceId("notification_flybtn_pause", "drawable"));
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		} else {
			updateViews.setImageViewResource(
					SkinResource.getSkinResourceId("notification_play", "id"),
							SkinResource.getSkinResourceId("notification_flybtn_play", "drawable"));
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		// Notify and cancel both use the "app_name" string resource id as the notification id, so
		// cancel removes exactly what notify posted.
		if (isPlayState) {
			noticeManager.notify(
					SkinResource.getSkinResourceId("app_name", "string"),
					mNotification);

		} else {
			noticeManager.cancel(SkinResource.getSkinResourceId("app_name",
					"string"));
		}
	}
	
	public static Notification getNotification() {
		return mNotification;
	}

	/**
	 * From Android 8 a notification is shown only in a channel, created here once.
	 */
	private static Notification createNotification(NotificationManager noticeManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Called only while mNotification is null, so the channel is requested once per
			// process; low importance keeps it silent.
			noticeManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					SkinResource.getSkinStringByName("mp3_title"), NotificationManager.IMPORTANCE_LOW));
			return new Notification.Builder(mContext, NOTIFICATION_CHANNEL).build();
		}
		return new Notification();
	}
	
	private static void setPendingIntent(RemoteViews view, int resId,
			String action) {
		Intent intent = new Intent(action);
		// Request code 0 is shared by all buttons; their PendingIntents stay distinct because each
		// intent has a different action.
		PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		view.setOnClickPendingIntent(resId, pendIntent);
	}

	public static void notifyAudioFocusState(int focusState) {
		Log.d("broadcast", "notifyAudioFocusState:" + focusState);
		Intent intent = new Intent(ACTION_MEDIA_FOCUS_STATE);
		// The focus state value is passed through unchanged as an int extra.
		intent.putExtra("MEDIA_FOCUS_STATE", focusState);
		mContext.sendBroadcast(intent);
	}
}
