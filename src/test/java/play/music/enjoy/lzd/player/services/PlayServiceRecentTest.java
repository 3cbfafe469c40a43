/*
 * Tests how PlayService records plays in the recent list of the music_db database. The test fills
 * the list with 30 rows through the generated MusicBeanDao, plays one track twice and reads the
 * list back with FavoriteFragmentTest.stored.
 */
package play.music.enjoy.lzd.player.services;

import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static play.music.enjoy.lzd.player.fragments.FavoriteFragmentTest.stored;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceRecentTest {

    @Test
    public void aPlayIsRecordedOnceAndTheOldestGoesPastThirty() {
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppHost.app(), "music_db", null);
        MusicBeanDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMusicBeanDao();
        // Thirty rows fill the list to its cap, so the one new play has to push out the oldest,
        // Old 1.
        for (int i = 1; i <= 30; i++) {
            dao.insert(new MusicBean(null, i, "Old " + i, "U", null, null, null, false, "recent", null));
        }
        helper.close();
        Track track = new Gson().fromJson("{id:1001,title:'Morning Light',user:{username:'Ada Lane'}}", Track.class);
        PlayService.setPlaylist(new ArrayList<>(asList(track)));
        service.playTrack(0);
        // A repeat play of the same track must not add a second row.
        service.playTrack(0);
        List<String> recent = stored("recent");
        assertEquals(30, recent.size());
        // Old 1 is gone and the list runs from oldest to newest, with the new track last at index
        // 29.
        assertEquals("Old 2", recent.get(0));
        assertEquals("Morning Light", recent.get(29));
    }
}
