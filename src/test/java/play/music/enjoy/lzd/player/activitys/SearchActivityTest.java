/*
 * Drives the search screen from the main screen's search button. Two queries fill the results
 * list, and the history grid lists past queries newest first. Tapping a past query runs it again,
 * and tapping a result row starts PlayActivity with that track. Results arrive asynchronously, so
 * assertResults polls through AppHost.waitFor before its final checks.
 */
package play.music.enjoy.lzd.player.activitys;

import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.models.SongItem;
import play.music.enjoy.lzd.player.utils.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Waits until the results list the given titles, the first row showing the first. */
    private static void assertResults(ListView results, String... titles) {
        List<String> expected = Arrays.asList(titles);
        // The poll requires both the adapter's items and the first drawn row's title. A stale row
        // from the previous query cannot satisfy it once the adapter has changed.
        AppHost.waitFor(() -> {
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < results.getCount(); i++) {
                listed.add(((SongItem) results.getItemAtPosition(i)).getTrack().getTitle());
            }
            return listed.equals(expected) && results.getChildCount() > 0 && titles[0].equals(
                    ((TextView) results.getChildAt(0).findViewById(R.id.horizontal_item_title)).getText().toString());
        });
        // These checks run after the wait, whose result is ignored, so a timeout still fails here
        // with the expected and actual titles.
        assertEquals(titles[0], ((SongItem) results.getItemAtPosition(0)).getTrack().getTitle());
        assertEquals(titles.length, results.getCount());
    }

    @Test
    public void searchListsMatchesAPastQuerySearchesAgainAndARowPlays() {
        AppHost.startApp().get().findViewById(R.id.main_search).performClick();
        SearchActivity search = (SearchActivity) AppHost.openNextActivity();
        EditText query = search.findViewById(R.id.search_input);
        ListView results = search.findViewById(R.id.search_list);
        GridView pastQueries = search.findViewById(R.id.search_history);

        query.setText("ada");
        search.findViewById(R.id.search_go).performClick();
        assertResults(results, "Morning Light", "Paper Hearts");
        query.setText("granite");
        search.findViewById(R.id.search_go).performClick();
        assertResults(results, "Iron Road", "Low Thunder");

        // Idling gives the history grid time to lay out its buttons before they are read as
        // children.
        AppHost.idle(100);
        // Cell 0 holds the newest query, so "ada", searched first, sits in cell 1.
        Button ada = (Button) pastQueries.getChildAt(1);
        assertEquals("granite", ((Button) pastQueries.getChildAt(0)).getText().toString());
        assertEquals("ada", ada.getText().toString());
        ada.performClick();
        assertResults(results, "Morning Light", "Paper Hearts");

        // Row 1 of the rerun "ada" search is "Paper Hearts", which the play service must report as
        // its current track once the looper has run.
        MainActivityTest.tapToPlay(results.getChildAt(1));
        assertEquals(PlayActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        AppHost.idle(0);
        assertEquals("Paper Hearts", PlayerManager.getPlayService().getCurrentTrack().getTitle());
    }
}
