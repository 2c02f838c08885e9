/*
 * Turns app and system broadcasts into input events for the MusicPlayerModule singleton. On
 * storage mount, eject or removal it also tells MediaBrowserListModule to refresh. Each action
 * string is tested in one if/else chain, and most map to an InputEnvent code passed to
 * OnInputViewEvent with either a null Bundle or a small one. Track-ended, player-error and
 * scanner-finished broadcasts are matched but do nothing here. The exit action shuts down the
 * whole app, and the entire handler runs only while DEBUG is true.
 */
package cn.obtezo.mediaplayer.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.api.InputEnvent;
import cn.obtezo.mediaplayer.module.MediaBrowserListModule;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.util.MyLog;

/**
 * 广播监听器
 */
public class CommunicationReceiver extends BroadcastReceiver {

	public static final String TAG = "CommunicationReceiver";
	private MediaApplication app;
	/**
	 * Gates all of onReceive, not just logging: with false every broadcast is ignored.
	 */
	public static final boolean DEBUG = true;

	// 从其他模块回接收过来的消息
	public static final String ACTION_MEDIA_CONTROL = "cn.obtezo.action.MEDIA_CONTROL";
	public static final String ACTION_EXIT_PROCESS = "cn.obtezo.action.MEDIA_EXIT_PROCESS";
	public static final String ACTION_TRACK_ENDED = "cn.obtezo.action.MEDIA_TRACK_ENDED";
	public static final String ACTION_MEDIA_PREV = "cn.obtezo.action.MEDIA_PREV";
	public static final String ACTION_MEDIA_NEXT = "cn.obtezo.action.MEDIA_NEXT";
	public static final String ACTION_MEDIA_FOCUSED = "cn.obtezo.action.MEDIA_FOCUSED";

	public static final String ACTION_MEDIA_PLAY_PAUSE = "cn.obtezo.action.MEDIA_PLAY_PAUSE";
	public static final String ACTION_MEDIA_PLAY = "cn.obtezo.action.MEDIA_PLAY";
	public static final String ACTION_MEDIA_PAUSE = "cn.obtezo.action.MEDIA_PAUSE";
	public static final String ACTION_PLAYER_ERROR = "cn.obtezo.action.MEDIA_PLAYER_ERROR";
	public static final String ACTION_SYSTEM_RESET = "cn.obtezo.action.reset";
	public static final String ACTION_SYSTEM_POWER = "cn.obtezo.power";
	public static final String ACTION_SYSTEM_RESUME = "cn.obtezo.system.resume";
	public static final String ACTION_ACCON = "com.yecon.action.ACC_ON";
	public static final String ACTION_ACCOFF = "com.yecon.action.ACC_OFF";
	public static final String ACTION_FLYAUDIO_COLORTHEME = "action.obtezo.colortheme";
	public static final String ACTION_SYSTEMUI_EXPANDED_OPENED = "com.android.systemui.expandedopen";
	public static final String ACTION_SYSTEMUI_EXPANDED_CLOSED = "com.android.systemui.expandedclose";
	public static final String ACTION_AUDIO_CHANNEL = "cn.obtezo.action.AUDIO_CHANNEL";
	public static final String ACTION_MUSIC_APPWIDGET_INITIALIZATION = "cn.obtezo.action.appwidget.initialization";
	public static final String ACTION_MUSIC_APPWIDGET_APP_ONCREATE = "cn.obtezo.action.appwidget.changed";

	public static final String KEY_SCREEN_OFF = "KEY_SCREEN_OFF";
	public static final String KEY_SCREEN_ON = "KEY_SCREEN_ON";

	/**
	 * Values of the "control" extra of ACTION_MEDIA_CONTROL; any other value is only logged.
	 */
	public static final int NEXT_MUSIC = 0;
	public static final int PREV_MUSIC = 1;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// The if/else chain below stops at the first action that matches, and an unmatched action
		// is only logged.
		if (DEBUG) {
			String action = intent.getAction();
			if (app == null) {
				app = MediaApplication.getInstance();
			}
			Log.d(TAG, "CommunicationReceiver action : " + action);
			if (ACTION_MEDIA_CONTROL.equals(action)) {
				// -1 is the default when the extra is absent, and it lands in the default branch
				// below.
				int control = intent.getIntExtra("control", -1);
				printLogcat(control);
				switch (control) {
				case NEXT_MUSIC:
					getPlayerModule().OnInputViewEvent(InputEnvent.CONTROL_SEEK_NEXT, null);
					break;
				case PREV_MUSIC:
					getPlayerModule().OnInputViewEvent(InputEnvent.CONTROL_SEEK_PREV, null);
					break;
				default:
					MyLog.d(TAG, "ACTION_MUSIC_CONTROL Failed");
					break;
				}
			} else if (ACTION_MEDIA_PLAY_PAUSE.equals(action)) {
				getPlayerModule().OnInputViewEvent(InputEnvent.CONTROL_NOTI_PLAY_PAUSE, null);
			} else if (ACTION_MEDIA_PLAY.equals(action) || ACTION_MEDIA_PAUSE.equals(action)) {
				// Toggles only when the player is not already in the asked state.
				if (getPlayerModule().isPlaying() == ACTION_MEDIA_PAUSE.equals(action))
					getPlayerModule().OnInputViewEvent(InputEnvent.CONTROL_NOTI_PLAY_PAUSE, null);
			} else if (ACTION_MEDIA_NEXT.equals(action)) {
				// These send the CONTROL_NOTI_ codes, not the CONTROL_SEEK_ codes that
				// ACTION_MEDIA_CONTROL sends.
				getPlayerModule().OnInputViewEvent(InputEnvent.CONTROL_NOTI_NEXT, null);
			} else if (ACTION_MEDIA_PREV.equals(action)) {
				getPlayerModule().OnInputViewEvent(InputEnvent.CONTROL_NOTI_PREV, null);
			} else if (ACTION_TRACK_ENDED.equals(action)) {
				// ignored here
			} else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) {
				// The mount path comes from the intent's data Uri; if getData() returned null,
				// this line would throw.
				String devicePath = intent.getData().getPath();
				Log.d(TAG, "ACTION_MEDIA_EJECT devicePath= " + devicePath);
				Bundle data = new Bundle();
				data.putString("devicePath", devicePath);
				getPlayerModule().OnInputViewEvent(InputEnvent.MEDIA_DEVICE_REMOVED, data);
				// The player module handles the removal before the browser list is told to
				// refresh.
				getListModule().onBrowserListChanged();
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				String devicePath = intent.getData().getPath();
				Log.d(TAG, "ACTION_MEDIA_MOUNTED devicePath= " + devicePath);
				Bundle data = new Bundle();
				data.putString("devicePath", devicePath);
				getPlayerModule().OnInputViewEvent(InputEnvent.MEDIA_DEVICE_MOUNTED, data);

				// As with removal, the player sees the new device before the browser list is
				// refreshed.
				getListModule().onBrowserListChanged();
			} else if (ACTION_MEDIA_FOCUSED.equals(action)) {
				Bundle data = new Bundle();
				// A missing "Entered" extra counts as not focused.
				boolean mediaFocused = intent.getBooleanExtra("Entered", false);
				data.putBoolean("media_focused", mediaFocused);
				Log.d(TAG, "media focused:" + mediaFocused);
				getPlayerModule().OnInputViewEvent(InputEnvent.MEDIA_FOCUSED, data);
			} else if (ACTION_ACCOFF.equals(action)) {
				Log.d(TAG, "ACTION_ACCOFF");
				getPlayerModule().OnInputViewEvent(InputEnvent.ACC_OFF, null);
			} else if (ACTION_ACCON.equals(action)) {
				Log.d(TAG, "ACTION_ACCON");
				getPlayerModule().OnInputViewEvent(InputEnvent.ACC_ON, null);
			} else if (ACTION_PLAYER_ERROR.equals(action) || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				// ignored here
			} else if (ACTION_EXIT_PROCESS.equals(action)) {
				// Does not return, because exitProcess ends with System.exit.
				MediaApplication.getInstance().exitProcess();
			} else if (ACTION_SYSTEM_RESET.equals(action)) {
				getPlayerModule().OnInputViewEvent(InputEnvent.SYSTEM_RESET, null);
			} else if (ACTION_SYSTEM_POWER.equals(action)) {
				// The POWERBUNDLE extra is passed on unchanged and is null when absent.
				Bundle powerData = intent.getBundleExtra("POWERBUNDLE");
				getPlayerModule().OnInputViewEvent(InputEnvent.SYSTEM_POWER, powerData);
			} else if (ACTION_SYSTEM_RESUME.equals(action)) {
				getPlayerModule().OnInputViewEvent(InputEnvent.SYSTEM_RESUME, null);
			}

		}
	}

	/**
	 * Looks up the singleton on each use instead of keeping a field.
	 */
	private MusicPlayerModule getPlayerModule() {
		return MusicPlayerModule.getInstance();
	}

	private MediaBrowserListModule getListModule() {
		return MediaBrowserListModule.getInstance();
	}

	/**
	 * -1 logs as invalid, 0 logs NEXT_MUSIC, and every other value, such as 1 or 7, logs
	 * PREV_MUSIC.
	 */
	private void printLogcat(int control) {
		if (control == -1) {
			Log.d(TAG, "Invailable control code : " + control);
		} else {
			Log.d(TAG, "ccontrol | " + ((control == NEXT_MUSIC) ? "NEXT_MUSIC" : "PREV_MUSIC"));
		}
	}

}
