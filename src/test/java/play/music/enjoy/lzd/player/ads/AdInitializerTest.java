/*
 * Checks the start-up config work. It covers the country lookup and the remote config stored after
 * the splash, and the server hour from time sync in the local zone. It also covers how config
 * responses become lock and interstitial states, strat rows and an install time, plus the GAID
 * store and AdConfig's comma string with its defaults. Strats are read back through the DAO that
 * the database helper hands out.
 */
package play.music.enjoy.lzd.player.ads;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TimeZone;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.ads.core.util.PrefsHelper;
import play.music.enjoy.lzd.player.ads.display.net.TimeSyncManager;
import play.music.enjoy.lzd.player.ads.local.store.AdPrefs;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.gg.database.DaoStrat;
import play.music.enjoy.lzd.player.gg.database.OrmDBHelper;
import play.music.enjoy.lzd.player.gg.database.Strat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The remote config the app asks for at start, from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest {
    private final Context app = AppHost.app();
    private final DaoStrat strats = OrmDBHelper.getHelper().getStratDao();

    /**
     * Joins strat ids with single spaces so a list compares as one string. trim drops the trailing
     * space, and an empty list gives "".
     */
    private static String ids(ArrayList<Strat> list) {
        StringBuilder sb = new StringBuilder();
        for (Strat strat : list) {
            sb.append(strat.id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void startLooksUpTheCountryThenStoresTheRemoteConfig() {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        // the install time is stored after the lock states, strats and intervals
        assertTrue(AppHost.waitFor(() -> AdPrefs.getInitServerTime(app) > 0
                && !new LocationInfo(app).getCountry().isEmpty()));
        assertEquals("US", new LocationInfo(app).getCountry());
        assertEquals("1,0,23,1,1", CommonUtils.loadLockState(app).toConfigString());
        assertTrue(CommonUtils.isRemoteScEnabled(app));
        assertEquals("standin-8-8 standin-8-3", ids(strats.getStrat(8)));
        assertEquals("standin-8-8", strats.getId(8, 4, 8));
        assertEquals(30, CommonUtils.getAdRequestInterval(app, 7));
        // The install time is in seconds and must lie within 10 minutes of now.
        assertTrue(Math.abs(AdPrefs.getInitServerTime(app) - System.currentTimeMillis() / 1000) < 600);
    }

    @Test
    public void timeSyncGivesTheServersHourInTheLocalZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to GMT+5 and restored in finally, so later tests keep their own
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            TimeSyncManager.getInstance(app).syncTime();
            // The expected hour is the current UTC hour plus 5; for example, at 09:xx UTC it is
            // 14.
            int hour = (int) (System.currentTimeMillis() / 3600000 % 24) + 5;
            assertTrue(AppHost.waitFor(() -> TimeSyncManager.getInstance(app).getServerHour() == hour));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void configResponseIsStoredOnlyWithCode10000AndEachGroupStartsFromDefaults() {
        // Zeroing the install time lets the later check see the value from the first accepted
        // answer.
        AdPrefs.setInitServerTime(app, 0);
        // A code other than 10000 stores nothing, so the remote lock state stays empty.
        AdServerClient.parseConfigResponse(app, "{\"code\":10001,\"data\":{\"lte\":5}}");
        assertEquals("", AdPrefs.getRemoteLockState(app));
        AdServerClient.parseConfigResponse(app, "{\"code\":10000,\"data\":{\"lte\":5,\"rte\":7,\"itt\":100,"
                + "\"cl\":[{\"ai\":\"a\",\"po\":1,\"ty\":3,\"pa\":8,\"pr\":2},{\"ai\":\"b\",\"po\":1,\"ty\":3,\"pa\":3,\"pr\":1}]}}");
        // Each group starts from the defaults "2,0,24,1,1" and only sent fields change it. The
        // lock state takes 5 as its first field, and the interstitial state stays at the defaults.
        assertEquals("5,0,24,1,1", AdPrefs.getRemoteLockState(app));
        assertEquals("2,0,24,1,1", AdPrefs.getRemoteInterstitialState(app));
        // Slot 1's two strats are read back as "b a", the reverse of the order they were sent in.
        assertEquals("b a", ids(strats.getStrat(1)));
        // an empty strat list keeps the rows; the install time is kept from the first answer
        AdServerClient.parseConfigResponse(app, "{\"code\":10000,\"data\":{\"itt\":200,\"cl\":[]}}");
        assertEquals("b a", ids(strats.getStrat(1)));
        assertEquals(100, AdPrefs.getInitServerTime(app));
        AdServerClient.parseConfigResponse(app, "{\"code\":10000,\"data\":{\"cl\":[{\"ai\":\"c\",\"po\":2,\"ty\":4,\"pa\":3}]}}");
        // A non-empty list replaces all strats: slot 1's rows are gone, and only "c" remains,
        // found under slot 2.
        assertEquals("", ids(strats.getStrat(1)));
        assertEquals("c", strats.getId(2, 4, 3));
    }

    @Test
    public void aStoredGaidIsReadBack() {
        PrefsHelper.setGaid(app, "38400000-8cf0-11bd-b23e-10b96e40000d");
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", PrefsHelper.getGaid(app));
    }

    @Test
    public void adConfigStringRoundTripAndDefaults() {
        AdConfig config = new AdConfig("3,1,5,2,0");
        // A five-field string survives a round trip unchanged.
        assertEquals("3,1,5,2,0", new AdConfig(config.toConfigString()).toConfigString());
        config.resetDefaults();
        assertEquals("2,0,24,1,1", config.toConfigString());
        assertEquals("2,0,24,1,1", new AdConfig("").toConfigString());
        // Empty or short strings give the full defaults. With "3,x,5,1,1" the first field 3 is
        // kept and the rest fall back to defaults.
        assertEquals("2,0,24,1,1", new AdConfig("3,1,5").toConfigString());
        assertEquals("3,0,24,1,1", new AdConfig("3,x,5,1,1").toConfigString());
    }
}
