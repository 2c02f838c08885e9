package com.amap.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.obtezo.carassist.MessageClient;
import cn.obtezo.carassist.ObtezoApplication;

/**
 * Receives the guidance broadcasts of the AMap Auto car app and relays them to the HUD through the
 * message client, in the same calls NaviModel makes for the app's own navigation.
 * KEY_TYPE 10001 carries the guidance of one moment, KEY_TYPE 10019 the state of the map app.
 */
public class AutoAmapReceiver extends BroadcastReceiver {
	private static final String tag = "AutoAmap";
	public static final String ACTION_AUTO_AMAP = "AUTONAVI_STANDARD_BROADCAST_SEND";
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final int TYPE_GUIDE_INFO = 10001;
	public static final int TYPE_MAP_STATE = 10019;
	public static final String EXTRA_STATE = "EXTRA_STATE";
	// EXTRA_STATE values that start and end guidance, real or simulated.
	public static final int STATE_START_NAVI = 8;
	public static final int STATE_STOP_NAVI = 9;
	public static final int STATE_START_EMULATOR = 10;
	public static final int STATE_STOP_EMULATOR = 12;

	private Context mContext = null;

	public AutoAmapReceiver() {
	}

	/**
	 * The broadcasts come from another app, so the receiver is registered as exported.
	 */
	public void registerAutoAmapReceiver(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(ACTION_AUTO_AMAP);
		// From API 33 a runtime receiver must state its export flag. RECEIVER_EXPORTED lets the
		// map app's broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	/**
	 * Does nothing when registerAutoAmapReceiver has not run.
	 */
	public void unregisterReceiver() {
		if (mContext != null) {
			mContext.unregisterReceiver(this);
			mContext = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the message client exists are dropped, not queued.
		MessageClient msgClient = ObtezoApplication.getInstance().getMsgClient();
		if (msgClient == null)
			return;
		// A missing KEY_TYPE reads as 0 and falls to the default branch.
		int type = intent.getIntExtra(KEY_TYPE, 0);
		Log.i(tag, "onReceive type:" + type);
		switch (type) {
		case TYPE_GUIDE_INFO:
			onGuideInfo(msgClient, intent);
			break;
		case TYPE_MAP_STATE:
			// A missing EXTRA_STATE reads as -1 and matches no branch; any other value leaves the
			// navigation status unchanged.
			int state = intent.getIntExtra(EXTRA_STATE, -1);
			if (state == STATE_START_NAVI || state == STATE_START_EMULATOR) {
				msgClient.onAmapNavigating(true);
			} else if (state == STATE_STOP_NAVI || state == STATE_STOP_EMULATOR) {
				msgClient.onAmapNavigating(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Icon types above 16 are sent as 9, as NaviModel does. A camera ahead reports its distance, and
	 * a speed camera (type 0) its limit; without a camera both are reset to 0.
	 */
	private void onGuideInfo(MessageClient msgClient, Intent intent) {
		int iconType = intent.getIntExtra("ICON", 0);
		if (iconType > 16)
			iconType = 9;
		msgClient.onStepInfo(iconType, intent.getIntExtra("SEG_REMAIN_DIS", 0));
		msgClient.onLineInfo(intent.getIntExtra("ROUTE_REMAIN_DIS", 0));

		int cameraDistance = intent.getIntExtra("CAMERA_DIST", -1);
		int cameraType = intent.getIntExtra("CAMERA_TYPE", -1);
		// A missing distance or type (-1), or a distance of 0, counts as no camera and clears both
		// values.
		if (cameraDistance > 0 && cameraType >= 0) {
			if (cameraType == 0)
				msgClient.onLimitSpeed(0, intent.getIntExtra("CAMERA_SPEED", 0));
			msgClient.onCameraDistance(cameraDistance, 1, cameraType);
		} else {
			msgClient.onLimitSpeed(0, 0);
			msgClient.onCameraDistance(0, 0, 0);
		}

		String nextRoadName = intent.getStringExtra("NEXT_ROAD_NAME");
		// Without a road name no call is made.
		if (nextRoadName != null)
			msgClient.onNextRoadName(nextRoadName);
	}
}
