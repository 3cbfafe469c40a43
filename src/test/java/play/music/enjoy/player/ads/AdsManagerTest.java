/*
 * Tests the ad-loading classes. The first test checks which Strat entries StratLoader returns for
 * a position when the database holds none. It also checks that rows stored through DaoStrat
 * replace those defaults, ordered by level, with ids that ad sources then resolve. The second test
 * builds AdsManagers over a two-company pair, loads them one group at a time or together, and
 * checks which ready ads getReadyAd hands out and how a reset source drops out.
 */
package play.music.enjoy.player.ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.gg.database.DaoStrat;
import play.music.enjoy.lzd.player.gg.database.OrmDBHelper;
import play.music.enjoy.lzd.player.gg.database.Strat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Renders each strat as company:type separated by spaces, for example 8:3 2:3, so whole lists
     * compare as one string.
     */
    private static String companiesAndTypes(ArrayList<Strat> strats) {
        StringBuilder sb = new StringBuilder();
        for (Strat strat : strats) {
            sb.append(strat.compant).append(':').append(strat.type).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Builds a stored row for position 50 and type 3; its key joins position, company and type, so
     * company 8 gets 5083.
     */
    private static Strat stored(String id, int compant, int level) {
        Strat strat = new Strat(50, compant, 3);
        strat.id = id;
        strat.level = level;
        strat.key = "50" + compant + "3";
        return strat;
    }

    @Test
    public void stratsFallBackInCompanyOrderElseComeStoredByLevelWithTheirIds() {
        // With nothing stored, the fallback lists companies in a fixed order; the short list stops
        // after three, and the alt list uses type 4.
        assertEquals("8:3 2:3 12:3 9:3 3:3", companiesAndTypes(StratLoader.loadStrats(50)));
        assertEquals("8:3 2:3 12:3", companiesAndTypes(StratLoader.loadStratsShort(7)));
        assertEquals("8:4 2:4 12:4 9:4 3:4", companiesAndTypes(StratLoader.loadStratsAlt(8)));
        DaoStrat dao = OrmDBHelper.getHelper().getStratDao();
        dao.insert(stored("admob-50", 3, 2));
        dao.insert(stored("fb-50", 8, 1));
        ArrayList<Strat> strats = StratLoader.loadStrats(50);
        // Once rows exist for position 50, only those come back, with level 1 (company 8) ahead of
        // level 2 (company 3).
        assertEquals("8:3 3:3", companiesAndTypes(strats));
        AdsManager manager = new AdsManager.Builder(AppHost.app(), 50).build();
        AdSource source = AdSourceFactory.createAdSource(new Strat(50, 8, 3));
        source.bindManager(manager);
        // A source bound to the position-50 manager takes its id from the stored row.
        assertEquals("fb-50", source.resolveId());
        source = AdSourceFactory.createAdSource(new Strat(7, 8, 3));
        source.bindManager(new AdsManager.Builder(AppHost.app(), 7).build());
        // Position 7 has no stored row, so the source falls back to a fixed placement id.
        assertEquals("YOUR_FACEBOOK_PLACEMENT_ID_13", source.resolveId());
    }

    @Test
    public void groupsLoadOneAfterAnotherAndReadyAdsAreCountedByItem() {
        ArrayList<Strat> strats = new ArrayList<>(Arrays.asList(new Strat(50, 8, 3), new Strat(50, 3, 3)));
        AdsManager oneByOne = new AdsManager.Builder(AppHost.app(), 50).build();
        // With true, the groups load one after another; after the looper drains, only the first
        // source is ready, so item 1 gets nothing.
        oneByOne.resortAds(strats, true);
        oneByOne.restart();
        AppHost.idle(0);
        assertTrue(oneByOne.ready);
        assertTrue(oneByOne.getReadyAd(0) instanceof FacebookNativeAdType8);
        assertNull(oneByOne.getReadyAd(1));
        AdsManager together = new AdsManager.Builder(AppHost.app(), 50).build();
        together.resortAds(strats, false);
        // A one-element array, so the lambda can count calls.
        int[] readyCalls = {0};
        together.setReadyListener(() -> readyCalls[0]++);
        together.restart();
        AppHost.idle(0);
        // both sources succeed, and the load is reported ready once
        assertEquals(1, readyCalls[0]);
        AdSource first = together.getReadyAd(0);
        assertTrue(first instanceof FacebookNativeAdType8);
        assertTrue(together.getReadyAd(1) instanceof AdMobNativeExpressAd);
        assertNull(together.getReadyAd(2));
        // Resetting the first ready source leaves it unfinished, so it drops out and the other
        // source moves up to item 0.
        first.reset();
        assertFalse(first.isFinished());
        assertTrue(together.getReadyAd(0) instanceof AdMobNativeExpressAd);
        assertNull(together.getReadyAd(1));
    }
}
