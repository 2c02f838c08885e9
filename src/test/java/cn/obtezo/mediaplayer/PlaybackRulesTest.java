/*
 * Tests the player rules that other tests lean on. Shuffle is checked on a bare play list. Media
 * keys, the ACC_OFF and ACC_ON broadcasts and repeat-current are checked against the running media
 * process after a scan, with "One" playing and no screen open. Tracks play in title order, One,
 * Three, Two, so one skip from One lands on Three.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import cn.obtezo.mediaplayer.communication.MediaButtonReceiver;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.util.MusicPlayList;
import cn.obtezo.mediaplayer.util.SharedPreferencesHelper;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the player jobs rest on: play order, media keys, head-unit events, track end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaProcess.class)
public class PlaybackRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shuffleKeepsTheTrackPlayingAndVisitsEveryTrackOnce() {
        // The preferences helper gets its context before any play list is built.
        SharedPreferencesHelper.attachContext(RuntimeEnvironment.getApplication());
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        for (int i = 0; i < 6; i++) {
            FileInfo f = new FileInfo();
            f.setFilePath("/music/" + i + ".mp3");
            files.add(f);
        }
        // Shuffling is random, so the check runs 20 times on fresh lists to catch an order that
        // only sometimes repeats or skips an entry.
        for (int round = 0; round < 20; round++) {
            MusicPlayList list = new MusicPlayList(RuntimeEnvironment.getApplication());
            list.openPlayList(files, FileUtils.FileType.AUDIO);
            list.select(4);
            list.changeShuffleMode();
            // Turning shuffle on must not move off the selected entry, position 4.
            assertEquals(4, list.getCurItemPosition());
            Set<Integer> order = new HashSet<Integer>();
            for (int i = 0; i < 6; i++) {
                order.add(list.getCurItemPosition());
                list.selectNext();
            }
            // Six selectNext steps over six entries collect six different positions only if no
            // entry is visited twice.
            assertEquals(6, order.size());
        }
    }

    @Test
    public void oneMediaKeyPressSkipsOneTrack() throws Exception {
        MediaTestHost host = playing();
        // press sends both ACTION_DOWN and ACTION_UP; a handler acting on each of them would skip
        // two tracks and land on Two.
        press(host, KeyEvent.KEYCODE_MEDIA_NEXT);
        host.settle(2500);
        assertEquals("Three", host.playing());
        press(host, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        host.settle(500);
        assertFalse(host.player().isPlaying());
    }

    @Test
    public void accOffPausesAndAccOnResumes() throws Exception {
        MediaTestHost host = playing();
        host.app.sendBroadcast(new Intent("com.yecon.action.ACC_OFF"));
        host.settle(500);
        assertFalse(host.player().isPlaying());
        host.app.sendBroadcast(new Intent("com.yecon.action.ACC_ON"));
        host.settle(500);
        assertTrue(host.player().isPlaying());
    }

    @Test
    public void repeatCurrentPlaysTheEndedTrackAgain() throws Exception {
        MediaTestHost host = playing();
        Activity player = host.open(MusicPlaybackActivity.class);
        host.click(player, "21010a");
        // Lets the 30000 ms track run to its end; the next 2000 ms let the player start it over.
        host.settle(MediaTestHost.TRACK_MS);
        host.settle(2000);
        assertEquals("One", host.playing());
        assertTrue(host.player().isPlaying());
        // A position under 5000 shows the track began again rather than carrying on.
        assertTrue(host.player().getPosition() < 5000);
    }

    /** The library scanned; "One" plays with no screen open. */
    private MediaTestHost playing() throws Exception {
        MediaTestHost host = new MediaTestHost(tmp.newFolder("udisk"));
        host.scan(host.open(MusicPlaybackActivity.class));
        host.back();
        assertEquals("One", host.playing());
        assertTrue(host.player().isPlaying());
        return host;
    }

    /** A key pressed and let go: the receiver gets ACTION_DOWN, then ACTION_UP. */
    private static void press(MediaTestHost host, int keyCode) {
        // The same receiver class gets the down and then the up event of the key, each as a
        // separate ACTION_MEDIA_BUTTON intent.
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            new MediaButtonReceiver().onReceive(host.app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }
}
