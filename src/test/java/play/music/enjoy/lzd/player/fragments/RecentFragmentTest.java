/*
 * Checks the recent tab. The chart's first song a plays, then b from the queue, then a again,
 * after which a is removed from the queue. Recent then lists each song once, with the latest play
 * first. Its row menu queues, stars, files, deletes and plays what the row shows, and keeps recent
 * plays apart from favourites in storage.
 */
package play.music.enjoy.lzd.player.fragments;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.PlayActivity;
import play.music.enjoy.lzd.player.utils.PlayerManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.*;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    @Test
    public void playedTracksAreListedOnceAndARowQueuesFavouritesDeletesAndPlays() {
        openMain();
        page(3);
        PlayActivity player = playChartRow(0);
        String a = queue().get(0), b = queue().get(1);
        tap(player.findViewById(R.id.tv_playing_list));
        ListView queueList = AppHost.openNextActivity().findViewById(R.id.playing_list);
        // Picking queue row 1 plays b; picking row 0 on the reopened queue plays a again.
        clickRow(queueList, 1);
        tap(player.findViewById(R.id.tv_playing_list));
        queueList = AppHost.openNextActivity().findViewById(R.id.playing_list);
        clickRow(queueList, 0);
        // Removing a from the queue must not remove it from recent.
        rowMenu(queueList, 0, R.id.recent_dialog_delete);
        backToMain();

        ListView recent = page(2);
        // a was played twice and last, yet it is listed once and first.
        assertEquals(asList(a, b), titles(recent));
        assertEquals(asList(a, b), stored("recent"));
        rowMenu(recent, 0, R.id.recent_dialog_addQueue);
        // Add-to-queue appends a at the end, even though it was removed from the queue before.
        assertEquals(a, queue().get(queue().size() - 1));
        rowMenu(recent, 0, R.id.recent_dialog_addFavorite);
        // A second star on the same row stores no second favourite.
        rowMenu(recent, 0, R.id.recent_dialog_addFavorite);
        assertEquals(asList(a), stored("favorite"));
        // Deleting the row takes the recent play, not the favourite made from it.
        rowMenu(recent, 0, R.id.recent_dialog_delete);
        assertEquals(asList(b), titles(recent));
        assertEquals(asList(b), stored("recent"));
        assertEquals(asList(a), stored("favorite"));
        // The rows left still play and file what they show.
        clickRow(recent, 0);
        assertEquals("PlayActivity", nextScreen());
        assertEquals(b, PlayerManager.getPlayService().getCurrentTrack().getTitle());
        rowMenu(recent, 0, R.id.recent_dialog_addPlayList);
        fileUnder("default1");
        assertEquals(asList(b), stored("default1"));
    }
}
