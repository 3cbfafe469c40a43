/*
 * Exercises the screen that lists the current play queue, opened from the player's playing-list
 * button. Its rows match the queue, and tapping a row starts the player on that track. Each row
 * menu action (favorite, queue, playlist, delete) acts on that row alone. An empty queue raises a
 * toast instead.
 */
package play.music.enjoy.lzd.player.activitys;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.utils.PlayerManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.*;

@RunWith(RobolectricTestRunner.class)
public class PlayingListActivityTest {

    @Test
    public void theQueuesRowsPlayAndTheirMenusWork() {
        openMain();
        page(3);
        PlayActivity player = playChartRow(0);
        List<String> chart = queue();
        tap(player.findViewById(R.id.tv_playing_list));
        ListView rows = AppHost.openNextActivity().findViewById(R.id.playing_list);
        // Only the rows laid out as child views are compared, so the check still holds when the
        // queue is longer than the screen.
        assertEquals(chart.subList(0, rows.getChildCount()), titles(rows));

        clickRow(rows, 2);
        assertEquals("PlayActivity", nextScreen());
        assertEquals(chart.get(2), PlayerManager.getPlayService().getCurrentTrack().getTitle());
        rowMenu(rows, 1, R.id.recent_dialog_addFavorite);
        // Adding the same row to favorites twice still stores one entry.
        rowMenu(rows, 1, R.id.recent_dialog_addFavorite);
        assertEquals(asList(chart.get(1)), stored("favorite"));
        rowMenu(rows, 1, R.id.recent_dialog_addQueue);
        // Queueing a track that is already queued leaves the queue unchanged.
        assertEquals(chart, queue());
        rowMenu(rows, 1, R.id.recent_dialog_addPlayList);
        fileUnder("default2");
        assertEquals(asList(chart.get(1)), stored("default2"));
        rowMenu(rows, 1, R.id.recent_dialog_delete);
        assertFalse(queue().contains(chart.get(1)));
        // Once row 1 is deleted, the third track moves up into its place.
        assertEquals(chart.get(2), titles(rows).get(1));
    }

    @Test
    public void anEmptyQueueSaysSo() {
        // Nothing has been played yet, so the queue is empty and opening the list only shows the
        // toast.
        tap(openMain().findViewById(R.id.main_play));
        tap(AppHost.openNextActivity().findViewById(R.id.tv_playing_list));
        AppHost.openNextActivity();
        assertEquals("There is no playing list", ShadowToast.getTextOfLatestToast());
    }
}
