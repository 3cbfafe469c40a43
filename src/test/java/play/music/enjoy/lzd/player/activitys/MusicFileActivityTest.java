/*
 * Follows songs through a user playlist. Two queue entries are filed under default1, and the
 * playlist's screen lists them. One song is added to the queue and to favourites, then deleted,
 * and the other is played. The count on the playlists page must follow each change.
 */
package play.music.enjoy.lzd.player.activitys;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.utils.PlayerManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.*;

@RunWith(RobolectricTestRunner.class)
public class MusicFileActivityTest {

    @Test
    public void aPlaylistsSongsAreListedQueuedFavouritedDeletedAndPlayed() {
        openMain();
        ListView lists = page(3);
        PlayActivity player = playChartRow(0);
        String a = queue().get(0), b = queue().get(1);
        tap(player.findViewById(R.id.tv_playing_list));
        ListView queueList = AppHost.openNextActivity().findViewById(R.id.playing_list);
        rowMenu(queueList, 0, R.id.recent_dialog_addPlayList);
        fileUnder("default1");
        rowMenu(queueList, 1, R.id.recent_dialog_addPlayList);
        fileUnder("default1");
        // Removes b only from the queue; the playlist keeps both songs, hence "2 songs".
        rowMenu(queueList, 1, R.id.recent_dialog_delete);
        backToMain();
        assertEquals("2 songs", rows(lists, R.id.tv_count).get(0));

        clickRow(lists, 0);
        ListView songs = AppHost.openNextActivity().findViewById(R.id.fileName_list);
        assertEquals(asList(a, b), titles(songs));
        rowMenu(songs, 1, R.id.file_dialog_addQueue);
        assertEquals(b, queue().get(queue().size() - 1));
        rowMenu(songs, 1, R.id.file_dialog_addFavorite);
        // Deleting the song takes it from the playlist, not the favourite made from it.
        rowMenu(songs, 1, R.id.file_dialog_delete);
        assertEquals(asList(a), titles(songs));
        assertEquals(asList(a), stored("default1"));
        assertEquals(asList(b), stored("favorite"));
        clickRow(songs, 0);
        assertEquals("PlayActivity", nextScreen());
        // Playing from the playlist screen leaves the queue as exactly the remaining song, so the
        // copy of b appended earlier is gone.
        assertEquals(asList(a), queue());
        assertEquals(a, PlayerManager.getPlayService().getCurrentTrack().getTitle());
        backToMain();
        assertEquals("1 songs", rows(lists, R.id.tv_count).get(0));
    }
}
