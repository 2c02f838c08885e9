/*
 * Drives the player screen through the browser. It picks the second track row, "Three", and checks
 * the title view and the play/pause label. It then tries next, previous, a seek-bar drag, holding
 * next and previous to wind, and the shuffle and repeat buttons. Tracks sort as One, Three, Two,
 * so next from Three gives Two and previous returns to Three.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.obtezo.mediaplayer.util.PlayList;
import cn.obtezo.mediaplayer.util.TrackUtils;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J42: a track picked in the list plays, and the player screen's controls (play/pause, next,
 * previous, seek bar, fast-forward, shuffle, repeat) act on the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaProcess.class)
public class PlayerControlsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedTrackPlaysAndTheControlsActOnThePlayer() throws Exception {
        MediaTestHost host = new MediaTestHost(tmp.newFolder("udisk"));
        Activity player = host.open(MusicPlaybackActivity.class);
        host.scan(player);
        host.click(player, "f00403");
        Activity browser = host.follow(player);
        // Row 1 of the sorted track list is "Three"; picking it starts the player screen, which
        // follow opens.
        host.pick(browser, 1);
        player = host.follow(browser);
        host.settle(2000);
        assertEquals("Three", host.text(player, "100104"));
        assertTrue(host.player().isPlaying());
        // The play/pause button shows its pause label while playing and switches to the play label
        // once paused.
        assertEquals("暂停", host.text(player, "210109"));

        host.click(player, "210109");
        host.settle(1500);
        assertFalse(host.player().isPlaying());
        assertEquals("播放", host.text(player, "210109"));
        host.click(player, "210109");
        host.settle(500);
        assertTrue(host.player().isPlaying());

        host.click(player, "310101");
        host.settle(2500);
        assertEquals("Two", host.playing());
        host.click(player, "310102");
        host.settle(2500);
        assertEquals("Three", host.playing());

        drag(player.getWindow().getDecorView().findViewWithTag("40010d"), 0.5f);
        host.settle(300);
        int position = host.player().getPosition();
        // Half of a 30000 ms track is 15000 ms; the window leaves room for the playing that goes
        // on while the clock runs.
        assertTrue("position " + position, position >= 14000 && position <= 17000);

        int before = position;
        hold(player.getWindow().getDecorView().findViewWithTag("310101"), host, 1000);
        // Holding next for 1000 ms must move at least 3000 ms, which is faster than playing, and
        // must not change the track.
        assertTrue(host.player().getPosition() >= before + 3000);
        assertEquals("Three", host.playing());
        // rewind goes back while held; letting it go seeks nowhere
        before = host.player().getPosition();
        int held = hold(player.getWindow().getDecorView().findViewWithTag("310102"), host, 1000);
        assertTrue(held < before);
        // After release the position stays within 1000 ms of where the hold left it, so letting go
        // did not jump elsewhere.
        assertTrue(host.player().getPosition() < held + 1000);

        host.click(player, "200108");
        // Shuffle keeps the current track, as PlaybackRulesTest checks on the bare list.
        assertEquals(PlayList.ShuffleMode.SHUFFLE, TrackUtils.getCurShuffleMode());
        assertEquals("Three", host.playing());
        host.click(player, "21010a");
        assertEquals(PlayList.RepeatMode.REPEAT_CURRENT, TrackUtils.getCurRepeatMode());
        assertEquals("单曲循环", host.text(player, "21010a"));
    }

    /** A finger held on a button for the given time; returns the position just before it is lifted. */
    private static int hold(View button, MediaTestHost host, long ms) {
        // Both events share the down time t; the up event's own time is read after the clock has
        // run for ms.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        button.dispatchTouchEvent(down);
        host.settle(ms);
        int held = host.player().getPosition();
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0);
        button.dispatchTouchEvent(up);
        host.settle(300);
        return held;
    }

    /** A finger put down on the seek bar and lifted at the given fraction of its length. */
    private static void drag(View bar, float fraction) {
        // x lies inside the padding: for a 200 px bar with 10 px padding on each side and fraction
        // 0.5, x is 10 + 180 × 0.5 = 100.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            // obtain takes events from a shared pool, so each one is handed back after dispatch.
            e.recycle();
        }
    }
}
