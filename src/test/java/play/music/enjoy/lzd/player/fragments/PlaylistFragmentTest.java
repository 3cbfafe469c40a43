/*
 * Drives the playlists tab end to end through FavoriteFragmentTest's shared helpers. It makes a
 * playlist, files a chart song under it, renames it, opens it and deletes it. The shown rows are
 * checked against the stored rows whose flag is each playlist's name, so a rename or delete must
 * move or clear the stored songs as well as the row.
 */
package play.music.enjoy.lzd.player.fragments;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.*;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    /** Opens the arrow menu of the playlist row i and taps the item. */
    private static void arrowMenu(ListView lists, int i, int item) {
        // The arrow icon opens a dialog, and the latest shown dialog holds the item to tap.
        tap(lists.getChildAt(i).findViewById(R.id.iv_right));
        tap(ShadowDialog.getLatestDialog().findViewById(item));
    }

    @Test
    public void playlistsAreMadeRenamedWithTheirSongsAndDeletedWithThem() {
        openMain();
        ListView lists = page(3);
        assertEquals(asList("default1", "default2"), rows(lists, R.id.tv_name));
        assertEquals(asList("0 songs", "0 songs"), rows(lists, R.id.tv_count));
        View add = ((View) lists.getParent()).findViewById(R.id.iv_add);
        tap(add);
        // A blank name keeps the dialog open and makes no playlist.
        assertTrue(submit("  ").isShowing());
        submit("Road");
        assertEquals(asList("default1", "default2", "Road"), rows(lists, R.id.tv_name));
        tap(add);
        // A second playlist with the same name is refused with a toast and adds no row.
        submit("Road");
        assertEquals("already existed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, lists.getChildCount());

        playerMenu(playChartRow(0), R.id.recent_dialog_addPlayList);
        fileUnder("Road");
        String song = queue().get(0);
        backToMain();
        // The filed song shows in the count only after returning to the main screen, which
        // restarts the activity.
        assertEquals(asList("0 songs", "0 songs", "1 songs"), rows(lists, R.id.tv_count));

        arrowMenu(lists, 2, R.id.tv_rename);
        submit("Trip");
        assertEquals(asList("default1", "default2", "Trip"), rows(lists, R.id.tv_name));
        assertEquals(asList(song), stored("Trip"));
        assertEquals(asList(), stored("Road"));
        // Renaming to a name already taken changes neither the row nor the stored songs.
        arrowMenu(lists, 2, R.id.tv_rename);
        submit("default1");
        assertEquals(asList("default1", "default2", "Trip"), rows(lists, R.id.tv_name));
        assertEquals(asList(song), stored("Trip"));
        clickRow(lists, 2);
        ListView songs = AppHost.openNextActivity().findViewById(R.id.fileName_list);
        assertEquals(asList(song), titles(songs));

        arrowMenu(lists, 2, R.id.tv_delete);
        // The menu's delete opens a confirming dialog, and its own delete button removes the
        // playlist along with its stored songs.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        assertEquals(asList("default1", "default2"), rows(lists, R.id.tv_name));
        assertEquals(asList(), stored("Trip"));
    }
}
