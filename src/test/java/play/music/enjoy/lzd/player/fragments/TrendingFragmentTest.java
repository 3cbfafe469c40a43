/*
 * Drives the chart tabs of the main screen. There is one tab per StartUpActivity.GENRES entry, and
 * each chart is a TrendingFragment fetched through the pager adapter at the current item. The
 * tests star and unstar rows against the stored favourite rows, play a tapped row and count bound
 * service connections, then refresh and load more through BGARefreshLayout. The last test points
 * the app at a local HttpServer that fails the first four chart requests, and checks the client
 * ids tried and the response-code events recorded by the shadowed MobclickAgent.
 */
package play.music.enjoy.lzd.player.fragments;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.MainActivity;
import play.music.enjoy.lzd.player.activitys.MainActivityTest;
import play.music.enjoy.lzd.player.activitys.PlayActivity;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.adapter.ChannelPagerAdapter;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.SongItem;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrendingFragmentTest {

    /** Records the response-code events the app sends, as "event=ResponseCode". */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Filled from whichever thread reports the event, so additions and the test's reads share
         * the list; it is static and lives across tests, so the test that uses it clears it first.
         */
        static final List<String> codes = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            // Only events whose id starts with response_code are kept, each as id=code, for
            // example response_code404_count=404.
            if (id.startsWith("response_code")) {
                synchronized (codes) {
                    codes.add(id + "=" + map.get("ResponseCode"));
                }
            }
        }
    }

    private static TrendingFragment shownChart(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // The adapter is asked for the item at the pager's current position, which is the chart of
        // the selected tab.
        return (TrendingFragment) ((ChannelPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static ListView rowsOf(TrendingFragment chart) {
        return chart.getView().findViewById(R.id.thrending_lv);
    }

    /** The titles the shown chart lists, once it has loaded; the first row shows the first. */
    private static List<String> shownTitles(MainActivity main) {
        // getCount includes header views, so the wait is for rows beyond them; the loop below
        // skips headers by starting at getHeaderViewsCount.
        AppHost.waitFor(() -> rowsOf(shownChart(main)).getCount() > 1);
        ListView rows = rowsOf(shownChart(main));
        List<String> titles = new ArrayList<>();
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            titles.add(((SongItem) rows.getItemAtPosition(i)).getTrack().getTitle());
        }
        // The first data item's title must also be what the first visible data row shows, so the
        // adapter and the drawn list agree.
        assertEquals(titles.get(0), ((TextView) AppHost.row(rows, rows.getHeaderViewsCount())
                .findViewById(R.id.horizontal_item_title)).getText().toString());
        return titles;
    }

    private static List<MusicBean> favourites() {
        // A new helper is opened on every call, so each call reads the table as it stands after
        // the latest tap.
        return new DaoMaster(new DaoMaster.DevOpenHelper(AppHost.app(), "music_db", null).getWritableDatabase())
                .newSession().getMusicBeanDao().queryBuilder().where(MusicBeanDao.Properties.Flag.eq("favorite")).list();
    }

    @Test
    public void chartsShowATabPerChannelAndATappedRowPlaysFromThatChart() throws Exception {
        ActivityController<MainActivity> screen = AppHost.startApp();
        MainActivity main = screen.get();
        TabLayout tabs = main.findViewById(R.id.tab);
        // Tab labels follow GENRES in count and order.
        assertEquals(StartUpActivity.GENRES.length, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertEquals(StartUpActivity.GENRES[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(12, shownTitles(main).size());

        // The selected tab 13 must show the category and exactly the three titles checked below.
        tabs.getTabAt(13).select();
        assertEquals("Hip Hop & Rap", shownChart(main).getCategory());
        assertEquals(Arrays.asList("City Verses", "Block Party", "Late Bus Home"), shownTitles(main));

        ListView rows = rowsOf(shownChart(main));
        // Row 1 is the first data row after the header; tapping its combine icon stores one
        // favourite at once, with music id 1007.
        AppHost.row(rows, 1).findViewById(R.id.horizontal_item_combine).performClick();
        List<MusicBean> favourites = favourites();
        assertEquals(1, favourites.size());
        assertEquals(1007, favourites.get(0).getMusicId());
        AppHost.idle(100);
        // The same icon tapped again, after the looper has run, removes that favourite.
        AppHost.row(rows, 1).findViewById(R.id.horizontal_item_combine).performClick();
        assertEquals(0, favourites().size());

        // Row 2 is the second title, Block Party; tapping it opens PlayActivity and queues all
        // three chart songs.
        MainActivityTest.tapToPlay(AppHost.row(rows, 2));
        assertEquals(PlayActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        AppHost.idle(0);
        assertEquals("Block Party", PlayerManager.getPlayService().getCurrentTrack().getTitle());
        assertEquals(3, PlayService.getPlaylist().size());

        // a later tap binds anew and lets the earlier connection go; leaving lets the last one go
        Thread.sleep(2000);
        MainActivityTest.tapToPlay(AppHost.row(rows, 3));
        AppHost.idle(0);
        assertEquals("Late Bus Home", PlayerManager.getPlayService().getCurrentTrack().getTitle());
        // The second tap's binding replaces the first, so one connection stays bound until the
        // activity is destroyed.
        assertEquals(1, shadowOf(AppHost.app()).getBoundServiceConnections().size());
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(AppHost.app()).getBoundServiceConnections().size());
    }

    @Test
    public void pullToRefreshAndLoadMoreReloadTheChart() {
        MainActivity main = AppHost.startApp().get();
        shownTitles(main);
        ListView rows = rowsOf(shownChart(main));
        // Row 2 is starred first, so the refresh below has a favourite to keep or redraw.
        AppHost.row(rows, 2).findViewById(R.id.horizontal_item_combine).performClick();
        BGARefreshLayout layout = shownChart(main).getRefreshLayout();
        layout.beginRefreshing();
        assertEquals(BGARefreshLayout.RefreshStatus.REFRESHING, layout.getCurrentRefreshStatus());
        assertTrue(AppHost.waitFor(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        // un-starred after the refresh, the row stays unlit on the next one
        AppHost.row(rows, 2).findViewById(R.id.horizontal_item_combine).performClick();
        layout.beginRefreshing();
        assertTrue(AppHost.waitFor(() -> layout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE));
        // After being unstarred, the item at position 2 stays unstarred through a further refresh.
        assertFalse(((SongItem) rows.getItemAtPosition(2)).getTrack().isFavorite());

        layout.beginLoadingMore();
        assertTrue(layout.isLoadingMore());
        assertTrue(AppHost.waitFor(() -> !layout.isLoadingMore()));
        // Loading more must end with the chart still listing 12 titles.
        assertEquals(12, shownTitles(main).size());
    }

    @Test
    @Config(shadows = ShadowMobclickAgent.class)
    public void failedLoadsRetryWithTheNextClientIdAndReportTheirCodes() throws Exception {
        List<String> clientIds = new ArrayList<>();
        // The n-th chart request gets answers[n-1]; from the fifth request on the server answers
        // 200.
        int[] answers = {422, 404, 500, 503};
        // Port 0 lets the system choose a free port, which is read back below for the server
        // preference.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/charts", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int n;
            synchronized (clientIds) {
                // Each request's client_id query value is recorded in arrival order; the count
                // taken under the same lock picks the answer.
                clientIds.add(query.substring(query.indexOf("client_id=") + "client_id=".length()));
                n = clientIds.size();
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(n <= answers.length ? answers[n - 1] : 200, -1);
            exchange.close();
        });
        failing.start();
        ShadowMobclickAgent.codes.clear();
        try {
            // The splash runs first and its started services are run by hand, before the
            // preferences below are set.
            Robolectric.buildActivity(StartUpActivity.class).setup();
            AppHost.runStartedServices();
            Context app = AppHost.app();
            // The app's server preference now points at the local server, with two client ids to
            // try.
            CommonUtils.putPreference(app, "config", "server", "http://127.0.0.1:" + failing.getAddress().getPort());
            CommonUtils.putPreference(app, "config", "remote_sound_client_ids", "id-a,id-b");
            // The channel list is reduced to Pop, so one chart loads.
            app.getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE).edit()
                    .clear().putString("0", "Pop").commit();
            // Three seconds of looper time let the splash move on to the main screen.
            AppHost.idle(3000);
            TrendingFragment chart = shownChart((MainActivity) AppHost.openNextActivity());

            // Three failures are reported in the order they were served; the fourth comes only
            // from the refresh below.
            assertTrue(AppHost.waitFor(() -> ShadowMobclickAgent.codes.size() == 3));
            assertEquals(Arrays.asList("response_code422_count=422", "response_code404_count=404",
                    "response_code500_count=500"), ShadowMobclickAgent.codes);
            // The first two requests use the two stored ids in either order. The third uses the
            // built-in id once the stored list has been emptied of both.
            assertEquals(new HashSet<>(Arrays.asList("id-a", "id-b")), new HashSet<>(clientIds.subList(0, 2)));
            assertEquals("YOUR_SOUNDCLOUD_CLIENT_ID", clientIds.get(2));
            assertTrue(CommonUtils.getRemoteSoundClientIds(app).isEmpty());
            // the last failure ends the spinner, and a failed pull-to-refresh ends its animation
            assertTrue(AppHost.waitFor(() -> !chart.getView().findViewById(R.id.progressbar).isShown()));
            chart.getRefreshLayout().beginRefreshing();
            // The refresh makes a fourth request, which gets the 503 and is reported.
            assertTrue(AppHost.waitFor(() -> ShadowMobclickAgent.codes.size() == 4));
            assertTrue(AppHost.waitFor(() -> chart.getRefreshLayout().getCurrentRefreshStatus()
                    == BGARefreshLayout.RefreshStatus.IDLE));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            failing.stop(0);
        }
    }
}
