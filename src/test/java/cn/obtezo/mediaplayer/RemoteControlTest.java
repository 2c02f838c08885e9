/*
 * Runs a scan and leaves the player screen, then controls playback without any screen. It reads
 * the track title from the posted notification's views, fires the notification's next
 * PendingIntent, and sends play/pause and previous broadcasts. Last, it checks the final focus and
 * track-details broadcasts the app sent out.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J43: the notification and the main process's MEDIA_NEXT / MEDIA_PLAY_PAUSE / MEDIA_PREV
 * broadcasts control the player; focus and track details go back to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaProcess.class)
public class RemoteControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void notificationAndBroadcastsControlThePlayerAndStateIsSentBack() throws Exception {
        MediaTestHost host = new MediaTestHost(tmp.newFolder("udisk"));
        Activity player = host.open(MusicPlaybackActivity.class);
        host.scan(player);
        host.back();

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.string.app_name, and its RemoteViews are
        // applied into a scratch FrameLayout so the title view can be read.
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        View shown = n.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("One", ((TextView) shown.findViewById(R.id.notification_track)).getText().toString());

        // With FLAG_NO_CREATE, getBroadcast returns only a PendingIntent that already exists for
        // this action and request code 0, so a non-null result shows the app registered one.
        PendingIntent nextButton = PendingIntent.getBroadcast(host.app, 0,
                new Intent("cn.obtezo.action.MEDIA_NEXT"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(nextButton);
        nextButton.send();
        host.settle(2500);
        // In title order One, Three, Two, the next track after One is Three.
        assertEquals("Three", host.playing());
        assertTrue(host.player().isPlaying());

        host.app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_PLAY_PAUSE"));
        host.settle(1500);
        assertFalse(host.player().isPlaying());
        host.app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_PREV"));
        host.settle(2500);
        // Previous from Three returns to One, and playing starts again even though the player was
        // paused.
        assertEquals("One", host.playing());
        assertTrue(host.player().isPlaying());

        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        Intent focus = last(sent, "cn.obtezo.action.MEDIA_FOCUS_STATE");
        assertEquals(1, focus.getIntExtra("MEDIA_FOCUS_STATE", 0));
        Intent details = last(sent, "cn.obtezo.action.MEDIA_TRACK_DETAILS");
        assertEquals("One", details.getStringExtra("title"));
        assertEquals("Alpha", details.getStringExtra("artist"));
        // totals is 3, not 4: the track in the folder holding .nomedia is not in the library.
        assertEquals(3, details.getIntExtra("totals", 0));
    }

    /**
     * Returns the last matching intent, so the values checked are those sent after all the steps
     * above; fails with the action as the message when none matched.
     */
    private static Intent last(List<Intent> sent, String action) {
        Intent found = null;
        for (Intent i : sent) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        assertNotNull(action, found);
        return found;
    }
}
