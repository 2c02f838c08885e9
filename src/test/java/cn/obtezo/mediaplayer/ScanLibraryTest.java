/*
 * Taps the scan button on the player screen and checks that the library holds three tracks, that
 * the count label shows them, and that playback starts on "One".
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.obtezo.mediaplayer.module.DataModule;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J40: the scan button fills the library from the mounted storage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaProcess.class)
public class ScanLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanFillsTheLibraryAndSkipsNoMediaFolders() throws Exception {
        MediaTestHost host = new MediaTestHost(tmp.newFolder("udisk"));
        Activity player = host.open(MusicPlaybackActivity.class);

        host.scan(player);

        // Four files are on the volume, but the one in the folder with a .nomedia file is skipped.
        assertEquals(3, DataModule.getInstance().getMusicTracks().size());
        assertEquals("已找到 3 首", host.text(player, "100302"));
        // The scan alone starts playing; no track was picked.
        assertTrue(host.player().isPlaying());
        assertEquals("One", host.text(player, "100104"));
    }
}
