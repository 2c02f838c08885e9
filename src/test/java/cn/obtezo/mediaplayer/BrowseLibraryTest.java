/*
 * Checks the library browser after a scan of the test volume: the track list, then the artist,
 * album and folder lists, and the tracks under one chosen entry of each. Rows come back sorted by
 * name, and the fourth track, whose folder holds a .nomedia file, never appears.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J41: the browser lists all tracks, artists, albums and folders, and each one's tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaProcess.class)
public class BrowseLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsAndSubListsShowTheScannedTracks() throws Exception {
        MediaTestHost host = new MediaTestHost(tmp.newFolder("udisk"));
        Activity player = host.open(MusicPlaybackActivity.class);
        host.scan(player);
        // Tapping the view tagged f00403 starts the browser, which follow then opens on top of the
        // player.
        host.click(player, "f00403");
        Activity browser = host.follow(player);
        assertEquals("One,Three,Two", host.rows(browser));

        host.click(browser, "800201");
        assertEquals("Alpha,Beta", host.rows(browser));
        host.pick(browser, 0);
        assertEquals("One,Two", host.rows(host.follow(browser)));
        // back closes the sub-list and resumes the browser, so the next tab can be tapped on it.
        host.back();

        host.click(browser, "800202");
        assertEquals("First,Second", host.rows(browser));
        host.pick(browser, 1);
        assertEquals("Three", host.rows(host.follow(browser)));
        host.back();

        host.click(browser, "800203");
        assertEquals("Alpha,Beta", host.rows(browser));
        host.pick(browser, 0);
        assertEquals("One,Two", host.rows(host.follow(browser)));
    }
}
