package cn.obtezo.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.module.scanner.MediaScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a media-process test (the process itself starts as MediaProcess): a mounted
 * USB volume holding a few short audio files, their tags and lengths registered with Robolectric's
 * MediaMetadataRetriever and MediaPlayer; the screens the app opens, followed as Android would;
 * and the time that passes.
 */
public class MediaTestHost {
    /**
     * Length of every test track. 30000 ms at 4000 samples a second gives 120000 data bytes.
     */
    public static final int TRACK_MS = 30000;

    public final Application app = RuntimeEnvironment.getApplication();
    public final File volume;
    public final File one, two, three, hidden;
    private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    public MediaTestHost(File root) throws IOException {
        volume = root;
        one = track("Music/Alpha/one.wav", "One", "Alpha", "First");
        two = track("Music/Alpha/two.wav", "Two", "Alpha", "First");
        three = track("Music/Beta/three.wav", "Three", "Beta", "Second");
        hidden = track("Music/Hidden/four.wav", "Four", "Gamma", "Third");
        // An empty .nomedia file beside four.wav keeps the Hidden folder out of the library, so
        // scans find 3 tracks, not 4.
        new File(hidden.getParentFile(), ".nomedia").createNewFile();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", volume, "USB",
                Process.myUserHandle(), android.os.Environment.MEDIA_MOUNTED).build());
        // Work posted when the volume appears gets to run before the test goes on.
        settle(500);
    }

    /** A WAV file of silence whose tags and length the media shadows report. */
    private File track(String path, String title, String artist, String album) throws IOException {
        File f = new File(volume, path);
        f.getParentFile().mkdirs();
        // 8-bit mono PCM uses one byte per sample, so the data size n equals rate times seconds:
        // 4000 × 30 = 120000.
        int rate = 4000, n = rate * TRACK_MS / 1000;
        // A 44-byte WAV header. The RIFF size is the file length less 8, that is 36 + n.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // fmt chunk: size 16, PCM format 1, 1 channel, rate, byte rate equal to rate, block align
        // 1, 8 bits.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        // 0x80 is the zero level of unsigned 8-bit PCM, so the file is silence.
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        // The shadows key on this exact path string. The app must open the file by the same path
        // to see these tags and this length.
        String p = f.getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + TRACK_MS);
        // Duration of 30000 ms and no preparation delay for Robolectric's MediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        return f;
    }

    /**
     * The media process started anew: the former one's screens and receivers are gone, and
     * ObtezoApplication.onCreate runs again in process cn.obtezo.mediaplayer.
     */
    public void restart() {
        // Screens close top first, and none are left open afterwards.
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        // Gathered into a set first, so a receiver registered under several filters is
        // unregistered once.
        Set<BroadcastReceiver> receivers = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(w.broadcastReceiver);
        }
        for (BroadcastReceiver r : receivers) {
            app.unregisterReceiver(r);
        }
        // Runs MediaProcess.onCreate again, which drops the former process's singletons.
        app.onCreate();
        settle(500);
    }

    /** Taps the scan button of the player screen and waits for the scan and its refresh. */
    public void scan(Activity screen) throws Exception {
        click(screen, "210301");
        // Scanner threads are joined by type, each for at most 20 s, so the test waits for the
        // scan itself rather than a fixed time.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MediaScanner.ScanThread) {
                t.join(20000);
            }
        }
        // Then the results posted back to the loopers get time to land.
        settle(3000);
    }

    public <T extends Activity> T open(Class<T> type) {
        return open(new Intent(app, type));
    }

    /** Opens a screen in front of the one shown, which is paused as the system would do. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            // The screen below is only paused, not stopped, so back() can simply resume it.
            if (!screens.isEmpty()) {
                screens.peek().pause();
            }
            // The class comes from the intent's component, so an intent the app started opens as
            // the class it named.
            ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            screens.push(c);
            T activity = c.setup().get();
            settle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            // An intent naming an unknown class fails the test.
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, opened as the system would. */
    public Activity follow(Activity from) {
        // Robolectric removes the intent it returns, so each started screen is followed once. The
        // result is null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    /** Leaves the screen shown and returns to the one under it. */
    public void back() {
        // ArrayDeque.pop throws when no screen is open.
        screens.pop().pause().stop().destroy();
        if (!screens.isEmpty()) {
            screens.peek().resume();
        }
        settle(300);
    }

    public void click(Activity screen, String tag) {
        // A missing tag throws a NullPointerException here rather than passing unnoticed.
        screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
        settle(300);
    }

    public String text(Activity screen, String tag) {
        return ((TextView) screen.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
    }

    public ListView list(Activity screen) {
        return (ListView) screen.getWindow().getDecorView().findViewWithTag("list");
    }

    /** Text of the top line of each row the list shows. */
    public String rows(Activity screen) {
        ListView list = list(screen);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so every position is rendered, even
            // off screen.
            View row = list.getAdapter().getView(i, null, list);
            // Comma-joined with no spaces; an empty list gives an empty string.
            sb.append(sb.length() == 0 ? "" : ",").append(
                    ((TextView) row.findViewWithTag("list_item_top_line")).getText());
        }
        return sb.toString();
    }

    public void pick(Activity screen, int position) {
        ListView list = list(screen);
        // The position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(300);
    }

    public MusicPlayerModule player() {
        return MusicPlayerModule.getInstance();
    }

    public String playing() {
        return player().getCurTrack() == null ? null : player().getCurTrack().getTrackName();
    }

    /** Lets the given time pass on the fake clock while the main and worker loopers run. */
    public void settle(long ms) {
        // Time runs in steps of 50 ms, rounded up: settle(1030) runs 21 steps, or 1050 ms.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Worker loopers run after each step as well, so their work interleaves with the main
            // thread's as time passes.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers of ended threads are skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        // Whatever is due now runs once more before the crash check.
        ShadowLooper.idleMainLooper();
        // A crash on any thread fails the test here, carried as the cause.
        if (MediaProcess.crash != null) {
            throw new AssertionError("the media process died", MediaProcess.crash);
        }
    }
}
