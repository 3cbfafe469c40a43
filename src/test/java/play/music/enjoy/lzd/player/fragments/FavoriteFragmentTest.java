package play.music.enjoy.lzd.player.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.MainActivity;
import play.music.enjoy.lzd.player.activitys.PlayActivity;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites page; its static helpers walk the app's screens for the other library tests. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {
    private static ActivityController<MainActivity> main;

    /** The app's start as the user sees it: the splash, then the main screen. */
    public static MainActivity openMain() {
        main = AppHost.startApp();
        return main.get();
    }

    /** Back on the main screen from another one. */
    public static void backToMain() {
        main.pause().stop().restart().start().resume();
        settle();
    }

    /** Selects a main-screen tab (1 favourites, 2 recent, 3 playlists) and returns its list. */
    public static ListView page(int tab) {
        ((TabLayout) main.get().findViewById(R.id.main_tabs)).getTabAt(tab).select();
        settle();
        View view = main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + tab).getView();
        return view.findViewById(tab == 3 ? R.id.lv_playlist : R.id.recent_list);
    }

    /** Taps row i of the first chart and opens the player it asks for. */
    public static PlayActivity playChartRow(int i) {
        ListView chart = main.get().findViewById(R.id.thrending_lv);
        AppHost.waitFor(() -> chart.isShown() && chart.getCount() > i + 1);
        tap(AppHost.row(chart, i + 1));
        return (PlayActivity) AppHost.openNextActivity();
    }

    /** Lets the main looper run. */
    public static void settle() {
        AppHost.idle(100);
    }

    public static void tap(View view) {
        view.performClick();
        settle();
    }

    public static void clickRow(ListView list, int i) {
        list.performItemClick(list.getChildAt(i), i, i);
        settle();
    }

    /** Opens row i's menu and taps the item. */
    public static void rowMenu(ListView list, int i, int item) {
        tap(list.getChildAt(i).findViewById(R.id.horizontal_item_combine));
        tap(ShadowDialog.getLatestDialog().findViewById(item));
    }

    /** The player's ⋯ menu item. */
    public static void playerMenu(PlayActivity player, int item) {
        tap(player.findViewById(R.id.iv_combine));
        tap(ShadowDialog.getLatestDialog().findViewById(item));
    }

    /** Types the name into the latest playlist-name dialog and submits it. */
    public static Dialog submit(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(name);
        tap(dialog.findViewById(R.id.tv_submit));
        return dialog;
    }

    /** The texts of view id in the list's rows. */
    public static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    public static List<String> titles(ListView list) {
        return rows(list, R.id.horizontal_item_title);
    }

    /** Taps the named playlist in the PlayListActivity the app asked for last. */
    public static void fileUnder(String playlist) {
        ListView lists = AppHost.openNextActivity().findViewById(R.id.lv_playlist);
        clickRow(lists, rows(lists, R.id.tv_name).indexOf(playlist));
    }

    /** Titles of the stored rows with this flag. */
    public static List<String> stored(String flag) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppHost.app(), "music_db", null);
        MusicBeanDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMusicBeanDao();
        List<String> titles = new ArrayList<>();
        for (MusicBean bean : dao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq(flag)).list()) {
            titles.add(bean.getTitle());
        }
        helper.close();
        return titles;
    }

    public static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Track track : PlayService.getPlaylist()) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /** The class the app asked to open last. */
    public static String nextScreen() {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** How many service connections made in the owner class are still bound. */
    public static long bound(Class<?> owner) {
        return shadowOf(AppHost.app()).getBoundServiceConnections().stream()
                .filter(c -> c.getClass().getName().startsWith(owner.getName() + "$")).count();
    }

    private static boolean emptyImageShown(ListView list) {
        return ((View) list.getParent()).findViewById(R.id.bg).isShown();
    }

    @Test
    public void aFavouriteIsListedOnceAndItsRowQueuesFilesPlaysAndDeletes() {
        openMain();
        assertTrue(emptyImageShown(page(1)));
        page(3);
        PlayActivity player = playChartRow(0);
        String a = queue().get(0), b = queue().get(1);
        // From the queue: b becomes a favourite and leaves the queue.
        tap(player.findViewById(R.id.tv_playing_list));
        ListView queueList = AppHost.openNextActivity().findViewById(R.id.playing_list);
        rowMenu(queueList, 1, R.id.recent_dialog_addFavorite);
        rowMenu(queueList, 1, R.id.recent_dialog_delete);
        playerMenu(player, R.id.recent_dialog_addFavorite);
        playerMenu(player, R.id.recent_dialog_addFavorite);
        backToMain();

        ListView favourites = page(1);
        assertEquals(asList(b, a), titles(favourites));
        assertFalse(emptyImageShown(favourites));
        rowMenu(favourites, 0, R.id.favorite_dialog_addQueue);
        rowMenu(favourites, 0, R.id.favorite_dialog_addQueue);
        assertEquals(b, queue().get(queue().size() - 1));
        assertEquals(queue().indexOf(b), queue().lastIndexOf(b));
        rowMenu(favourites, 1, R.id.favorite_dialog_addPlayList);
        fileUnder("default1");
        assertEquals(asList(a), stored("default1"));

        clickRow(favourites, 1);
        assertEquals("PlayActivity", nextScreen());
        assertEquals(asList(b, a), queue());
        assertEquals(a, PlayerManager.getPlayService().getCurrentTrack().getTitle());
        rowMenu(favourites, 0, R.id.favorite_dialog_delete);
        assertEquals(asList(a), titles(favourites));
        assertEquals(asList(a), stored("favorite"));
        // A second play replaces the first one's connection; leaving the main screen unbinds it.
        rowMenu(favourites, 0, R.id.favorite_dialog_play);
        assertEquals(1, bound(FavoriteFragment.class));
        main.pause().stop().destroy();
        assertEquals(0, bound(FavoriteFragment.class));
    }
}
