/*
 * Tests the playback notification's buttons on a playing chart row. The test sends the
 * button-click broadcast with an operate_id extra, as a tapped button would. After each press it
 * inflates the posted notification's RemoteViews to check the play/pause icon and the title.
 */
package play.music.enjoy.lzd.player.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    private static View notification() {
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates notification 102's content view afresh on every call, so each check sees the
        // latest posted version.
        return shadowOf(manager).getNotification(102).contentView.apply(AppHost.app(), null);
    }

    /**
     * A notification button's broadcast, delivered to each registration of the receiver.
     */
    private static void press(int operateId) {
        // The action string and extra key must match what the notification receiver listens for;
        // idle(0) delivers the broadcast before the assertions run.
        AppHost.app().sendBroadcast(new Intent("com.notification.intent.action.ButtonClick").putExtra("operate_id", operateId));
        AppHost.idle(0);
    }

    private static int playPauseIcon() {
        return shadowOf(((ImageView) notification().findViewById(R.id.no_play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theNotificationButtonsPauseResumeAndSkip() {
        playRow(openMain(), 2);
        // Operate id 66 toggles play and pause; the icon reads start3x while paused and pause3x
        // while playing.
        press(66);
        assertTrue(service().isPaused());
        assertEquals(R.drawable.start3x, playPauseIcon());
        press(66);
        assertTrue(service().isPlaying());
        assertEquals(R.drawable.pause3x, playPauseIcon());

        List<Track> queue = PlayService.getPlaylist();
        int at = service().getCurrentIndex();
        // Operate id 55 skips to the next queue entry, which then plays and whose title the
        // notification shows.
        press(55);
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        assertEquals(at + 1, service().getCurrentIndex());
        assertEquals(queue.get(at + 1).getTitle(), text(notification(), R.id.no_title));
    }
}
