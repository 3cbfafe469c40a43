/*
 * Tests the main screen after a full app start. Each of the four tabs must show its page fragment,
 * and each top button must start its screen. The about and widget-guide screens must show their
 * content and finish on back. tapToPlay taps a row and drops the bind entry that Robolectric
 * records alongside it.
 */
package play.music.enjoy.lzd.player.activitys;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.fragments.ChannelFragment;
import play.music.enjoy.lzd.player.fragments.FavoriteFragment;
import play.music.enjoy.lzd.player.fragments.PlaylistFragment;
import play.music.enjoy.lzd.player.fragments.RecentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Taps a row that plays. Robolectric lists the bind to PlayService as a start too; a bind
     * starts nothing, so that entry is dropped.
     */
    public static void tapToPlay(View row) {
        row.performClick();
        // Removing the entry keeps AppHost.runStartedServices from treating the bind intent as a
        // service start.
        shadowOf(AppHost.app()).getNextStartedService();
    }

    /**
     * Only reads and consumes the recorded intent, so no activity is created and main stays
     * current for the next click. A click that starts nothing leaves a null intent and ends in a
     * NullPointerException.
     */
    private static String clickAndGetNextScreen(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsItsPagesAndOpensEachScreen() {
        MainActivity main = AppHost.startApp().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Listed in tab order, so selecting tab i must show pages[i].
        Class<?>[] pages = {ChannelFragment.class, FavoriteFragment.class, RecentFragment.class, PlaylistFragment.class};
        assertEquals(pages.length, tabs.getTabCount());
        for (int i = 0; i < pages.length; i++) {
            tabs.getTabAt(i).select();
            AppHost.idle(0);
            List<Class<?>> shown = new ArrayList<>();
            // The manager can also hold pages selected earlier, so the check is only that the
            // selected page is among them.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                shown.add(fragment.getClass());
            }
            assertTrue(shown.contains(pages[i]));
        }
        assertEquals(SearchActivity.class.getName(), clickAndGetNextScreen(main, R.id.main_search));
        assertEquals(PlayActivity.class.getName(), clickAndGetNextScreen(main, R.id.main_play));
        assertEquals(AboutActivity.class.getName(), clickAndGetNextScreen(main, R.id.main_about));
        assertEquals(WidgetGuideActivity.class.getName(), clickAndGetNextScreen(main, R.id.main_widget));
        assertEquals(LockNoticeActivity.class.getName(), clickAndGetNextScreen(main, R.id.main_lock));
    }

    @Test
    public void aboutShowsTheVersionNameAndGoesBack() {
        AppHost.startApp().get().findViewById(R.id.main_about).performClick();
        AboutActivity about = (AboutActivity) AppHost.openNextActivity();
        // Compares against the literal "1.0", so a change to the version name must change this
        // too.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void widgetGuideShowsTheGuideAndCloses() {
        AppHost.startApp().get().findViewById(R.id.main_widget).performClick();
        WidgetGuideActivity guide = (WidgetGuideActivity) AppHost.openNextActivity();
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(guide.getWindow().getDecorView(), texts);
        // collectTexts skips views that are not shown, so this also proves the guide text is
        // visible.
        assertTrue(texts.contains(guide.getString(R.string.widget_guide)));
        guide.findViewById(R.id.widget_back).performClick();
        assertTrue(guide.isFinishing());
    }
}
