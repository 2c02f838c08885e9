package cn.obtezo.carassist;

import cn.obtezo.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.obtezo.changanhud.R;

/** J4: the home screen's GPS and Bluetooth status, now playing, and the media keys. */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusTest {
	static final String PLAY_PAUSE = "cn.obtezo.action.MEDIA_PLAY_PAUSE";
	static final String NEXT = "cn.obtezo.action.MEDIA_NEXT";

	@Test
	public void statusNowPlayingAndMediaKeys() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity home = HomeProcess.start();

		// GPS off: the status says so and a prompt offers the location settings
		assertEquals("未开启", text(home, R.id.home_gps_status_text));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("GPS未开启，是否马上设置", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// the user turns GPS on there
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppHost.settle(300);
		assertEquals("已开启", text(home, R.id.home_gps_status_text));
		assertEquals("未找到HUD", text(home, R.id.home_bt_status_text));

		// the media process plays a track and holds the audio focus
		app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_FOCUS_STATE").putExtra("MEDIA_FOCUS_STATE",
				AudioManager.AUDIOFOCUS_GAIN));
		app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_TRACK_DETAILS").putExtra("title", "Morning")
				.putExtra("artist", "Alpha").putExtra("album", "First"));
		AppHost.settle(200);
		assertEquals("Morning", text(home, R.id.home_music_title));
		assertEquals("Alpha", text(home, R.id.home_music_artist));

		// play/pause and next go to the media process
		int sent = shadowOf(app).getBroadcastIntents().size();
		home.findViewById(R.id.home_music_playpause).performClick();
		home.findViewById(R.id.home_music_next).performClick();
		assertEquals(List.of(PLAY_PAUSE, NEXT), actionsSince(app, sent));
	}

	/** Without the media process's focus the keys are not sent to it; no artist shows the album. */
	@Test
	public void keysNeedTheFocusAndTheAlbumStandsInForTheArtist() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity home = HomeProcess.start();
		app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_FOCUS_STATE").putExtra("MEDIA_FOCUS_STATE",
				AudioManager.AUDIOFOCUS_LOSS));
		app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_TRACK_DETAILS").putExtra("title", "Evening")
				.putExtra("album", "Second"));
		AppHost.settle(200);
		assertEquals("Evening", text(home, R.id.home_music_title));
		assertEquals("Second", text(home, R.id.home_music_artist));

		int sent = shadowOf(app).getBroadcastIntents().size();
		home.findViewById(R.id.home_music_playpause).performClick();
		home.findViewById(R.id.home_music_next).performClick();
		AppHost.settle(200);
		List<String> actions = actionsSince(app, sent);
		assertFalse(actions.toString(), actions.contains(PLAY_PAUSE) || actions.contains(NEXT));
	}

	static String text(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	static List<String> actionsSince(Application app, int from) {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		List<String> actions = new ArrayList<String>();
		for (Intent i : all.subList(from, all.size())) {
			actions.add(i.getAction());
		}
		return actions;
	}
}
