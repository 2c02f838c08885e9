/*
 * Starts the media process and checks that its service is bound and its CommunicationReceiver
 * listens for MEDIA_NEXT. It then plays a scanned track for a few seconds, pauses it, and restarts
 * the process with no screen open. After the restart the same track must play again from at least
 * as far as where it stopped.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.obtezo.mediaplayer.communication.CommunicationReceiver;
import cn.obtezo.mediaplayer.module.MusicPlayerServiceModule;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** J39: the media process binds its service, registers its receivers and resumes the last track. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaProcess.class)
public class MediaStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startBindsServiceRegistersReceiversAndResumesTheLastTrack() throws Exception {
        MediaTestHost host = new MediaTestHost(tmp.newFolder("udisk"));
        // MediaProcess.onCreate has already run when the test starts, so the binding is checked
        // before any screen is opened.
        assertTrue(MusicPlayerServiceModule.getInstance().isServiceConnected());
        assertTrue(registered(host, CommunicationReceiver.ACTION_MEDIA_NEXT));

        Activity player = host.open(MusicPlaybackActivity.class);
        host.scan(player);
        host.settle(3000);
        host.click(player, "210109");
        host.settle(1500);
        assertFalse(host.player().isPlaying());

        // the process starts again; no screen is opened
        host.restart();
        host.settle(2000);
        assertTrue(host.player().isPlaying());
        assertEquals("One", host.playing());
        // At least 3000 ms had played before the pause, so playing from the start again would fail
        // here.
        assertTrue(host.player().getPosition() >= 3000);
    }

    /**
     * Walks the receivers Robolectric has recorded and returns true only for a
     * CommunicationReceiver whose filter holds the action.
     */
    private boolean registered(MediaTestHost host, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof CommunicationReceiver && w.intentFilter.hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
