/*
 * Handles media-button broadcasts by turning key codes into MusicPlayerModule calls for next,
 * previous, a play/pause toggle, play and pause, and only key-down events act.
 */
package cn.obtezo.mediaplayer.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import cn.obtezo.mediaplayer.module.MusicPlayerModule;

public class MediaButtonReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
			// The key event extra must be present; getParcelableExtra returns null without it, and
			// getKeyCode would then throw.
			KeyEvent event = intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			int keycode = event.getKeyCode();
			Log.d("mediabutton",
					"onMediaButton" + keycode + " action:" + event.getAction());
			// A key press arrives as ACTION_DOWN and then ACTION_UP; only the press acts.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			// Key codes not listed here pass through the switch with no effect.
			switch (keycode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				MusicPlayerModule.getInstance().next();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				MusicPlayerModule.getInstance().prev();
				break;
			// The toggle reads isPlaying at the moment of the press: if it is playing, the key
			// pauses, otherwise it plays.
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (MusicPlayerModule.getInstance().isPlaying()) {
					MusicPlayerModule.getInstance().pause();
				} else {
					MusicPlayerModule.getInstance().play();
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				MusicPlayerModule.getInstance().play();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				MusicPlayerModule.getInstance().pause();
				break;
			}
		}
	}
}
