/*
 * Checks that the player's add-to-playlist menu files a track only once per playlist. It first
 * files the first chart track under "default1" twice, then opens the chooser, tries an existing
 * name and a new one, and picks the new one. The playlist page is fetched before playing so that
 * its counts can be read on return.
 */
package play.music.enjoy.lzd.player.activitys;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.*;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {

    @Test
    public void aTrackIsFiledOnceUnderAChosenOrNewPlaylist() {
        openMain();
        ListView lists = page(3);
        PlayActivity player = playChartRow(0);
        String song = queue().get(0);
        playerMenu(player, R.id.recent_dialog_addPlayList);
        fileUnder("default1");
        playerMenu(player, R.id.recent_dialog_addPlayList);
        // Filing the same track again must not add a second copy, which the "1 songs" for default1
        // below confirms.
        fileUnder("default1");

        playerMenu(player, R.id.recent_dialog_addPlayList);
        Activity chooser = AppHost.openNextActivity();
        ListView choices = chooser.findViewById(R.id.lv_playlist);
        tap(chooser.findViewById(R.id.iv_add));
        submit("default2");
        // "default2" already exists, so the dialog refuses it and the chooser keeps three names.
        assertEquals("existed", ShadowToast.getTextOfLatestToast());
        tap(chooser.findViewById(R.id.iv_add));
        submit("Mine");
        assertEquals(asList("default1", "default2", "Mine"), rows(choices, R.id.tv_name));
        clickRow(choices, 2);
        assertTrue(chooser.isFinishing());

        backToMain();
        // The counts follow the chooser's row order: default1 and Mine hold the track, and
        // default2 stays empty.
        assertEquals(asList("1 songs", "0 songs", "1 songs"), rows(lists, R.id.tv_count));
        assertEquals(asList(song), stored("default1"));
        assertEquals(asList(song), stored("Mine"));
    }
}
