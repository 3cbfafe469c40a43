/*
 * Checks that PlaylistDBHelper's song count stops at zero. A playlist made with count 1 and
 * decremented twice reads 0, and one increment then brings it to 1, not 0.
 */
package play.music.enjoy.lzd.player.gg.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.services.PlayService;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDBHelperTest {

    @Test
    public void aSongCountNeverDropsBelowZero() {
        // PlayService is created before the helper is built.
        Robolectric.buildService(PlayService.class).create();
        PlaylistDBHelper playlists = new PlaylistDBHelper(AppHost.app());
        playlists.addPlaylist("Road", 1);
        playlists.decrementCount("Road");
        playlists.decrementCount("Road");
        assertEquals(0, playlists.findAll().get(0).getCount());
        playlists.incrementCount("Road");
        assertEquals(1, playlists.findAll().get(0).getCount());
    }
}
