/*
 * Tests PlayerManager's queue and favourite helpers, reading results back through
 * FavoriteFragmentTest.queue and stored. One test checks that enqueueing with no playlist shows a
 * toast and adds nothing, and that a track already queued is skipped. The other adds, repeats and
 * removes a favourite three times, comparing SQLite's active databases before and after.
 */
package play.music.enjoy.lzd.player.utils;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.queue;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.stored;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    static Track track(long id, String title) {
        return new Gson().fromJson("{id:" + id + ",title:'" + title + "',user:{username:'U'}}", Track.class);
    }

    @Test
    public void enqueueTrackNeedsAQueueAndAddsOnlyAnAbsentTrack() {
        // A created PlayService exists, but no playlist has been set, which gives the no-queue
        // case.
        Robolectric.buildService(PlayService.class).create();
        ArrayList<MusicBean> beans = PlayerManager.toMusicBeans(new ArrayList<>(asList(track(1, "One"), track(2, "Two"))));
        PlayerManager.enqueueTrack(AppHost.app(), beans, 1);
        assertEquals("There is no playing queue", ShadowToast.getTextOfLatestToast());
        assertEquals(asList(), queue());

        // Cleared so that the final assertNull shows none of the later calls raised a toast.
        ShadowToast.reset();
        PlayService.setPlaylist(new ArrayList<>(asList(track(1, "One"))));
        // Index 0 is One, already queued, so only the first enqueue of index 1 adds Two and the
        // repeat is ignored.
        PlayerManager.enqueueTrack(AppHost.app(), beans, 0);
        PlayerManager.enqueueTrack(AppHost.app(), beans, 1);
        PlayerManager.enqueueTrack(AppHost.app(), beans, 1);
        assertEquals(asList("One", "Two"), queue());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesAreAddedAndRemovedWithNoDatabaseLeftOpen() throws Exception {
        // Reached through reflection with setAccessible and invoked statically to snapshot which
        // databases are open.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        List<?> open = (List<?>) active.invoke(null);
        for (int i = 0; i < 3; i++) {
            PlayerManager.addFavorite(AppHost.app(), track(1, "One"));
            // Adding the same track twice still stores it only once.
            PlayerManager.addFavorite(AppHost.app(), track(1, "One"));
            assertEquals(asList("One"), stored("favorite"));
            PlayerManager.removeFavorite(AppHost.app(), track(1, "One"));
            assertEquals(asList(), stored("favorite"));
        }
        List<?> opened = (List<?>) active.invoke(null);
        // Leaves only the databases opened during the loop; an empty list means each one was
        // closed again.
        opened.removeAll(open);
        assertEquals(asList(), opened);
    }
}
