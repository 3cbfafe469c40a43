/*
 * Tests the home-screen music widget against a playing PlayService. A shadow AppWidgetManager
 * forwards provider-wide updates to each widget id, so the widget the test creates sees what the
 * app pushes. Helpers read the widget's text and the resource each ImageView was built from, and
 * click its buttons, draining the looper after each click. The test checks title, artist and icons
 * against the current track, then taps play/pause, mode, next and previous and checks that the
 * service, the stored play mode and the widget follow.
 */
package play.music.enjoy.lzd.player.receivers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicWidgetTest.HomeScreen.class)
public class MusicWidgetTest {

    /** The home screen's part: a provider's update reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to its widget ids and reuses the per-id update, so a widget
            // made through createWidget receives views sent by component name.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Set inside the test only after playback has started; the helpers below read it and must not
     * run before then.
     */
    private HomeScreen home;
    /**
     * Id returned by createWidget for the single widget under test.
     */
    private int widget;

    private View widget() {
        return home.getViewFor(widget);
    }

    /**
     * Returns the drawable resource id the ImageView's current image was created from, so icon
     * checks compare directly against R.drawable constants.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) widget().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        widget().findViewById(id).performClick();
        AppHost.idle(0);
    }

    @Test
    public void theWidgetShowsThePlayingTrackAndItsButtonsControlIt() {
        playRow(openMain(), 2);
        // The cast holds because the Config annotation installs HomeScreen as the shadow for
        // AppWidgetManager.
        home = (HomeScreen) shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        // The widget is created after playback has begun, yet it must show the current track at
        // once.
        widget = home.createWidget(MusicWidget.class, R.layout.music_widget_layout);
        Track track = service().getCurrentTrack();
        assertEquals(track.getTitle(), text(widget(), R.id.widget_title));
        assertEquals(track.getUser().getUsername(), text(widget(), R.id.widget_artist));
        assertEquals(R.drawable.widget_pause, icon(R.id.widget_play_pause));
        assertEquals(R.drawable.cycle3x, icon(R.id.widget_mode));

        tap(R.id.widget_play_pause);
        assertTrue(service().isPaused());
        assertEquals(R.drawable.widget_play, icon(R.id.widget_play_pause));
        tap(R.id.widget_mode);
        // One tap on the mode button moves the stored play mode from 0 to 1, which the widget
        // shows with the random icon.
        assertEquals(1, PreferenceStore.getPlayMode());
        assertEquals(R.drawable.random3x, icon(R.id.widget_mode));
        // Resets the mode to 0 so that next and previous below step through the queue in order,
        // making at + 1 and then at the expected tracks.
        PreferenceStore.setPlayMode(0);

        List<Track> queue = PlayService.getPlaylist();
        int at = service().getCurrentIndex();
        tap(R.id.widget_next);
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        assertEquals(queue.get(at + 1).getTitle(), text(widget(), R.id.widget_title));
        tap(R.id.widget_pre);
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        // Drains the looper once more after playback resumes, so any widget update posted to it
        // has run before the title is read.
        AppHost.idle(0);
        assertEquals(queue.get(at).getTitle(), text(widget(), R.id.widget_title));
        assertEquals(R.drawable.widget_pause, icon(R.id.widget_play_pause));
    }
}
