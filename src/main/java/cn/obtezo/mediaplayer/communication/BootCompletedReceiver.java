/*
 * Broadcast receiver whose only work is logging its tag; sBootCompleted starts true and nothing
 * here changes it.
 */
package cn.obtezo.mediaplayer.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.obtezo.mediaplayer.util.MyLog;

/**
 * 广播监听器
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	public static final String TAG = "BootCompletedReceiver";
	
	public static boolean sBootCompleted = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(TAG, TAG);
	}
}
