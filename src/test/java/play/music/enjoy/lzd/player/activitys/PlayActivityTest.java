/*
 * Tests the player screen against the live PlayService. It covers the shown title, artist and
 * times, seeking, play and pause, and next and previous with their one-second guard. It also
 * covers the mode button, the combine menu, the queue link, and a player opened from start both
 * before and after the service exists. nextStarted consumes one recorded activity start per call.
 */
package play.music.enjoy.lzd.player.activitys;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PreferenceStore;
import play.music.enjoy.lzd.player.utils.TextFormatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private static Intent nextStarted() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void theScreenFollowsTheServiceAndControlsIt() {
        Activity player = playRow(openMain(), 2);
        // 3000 ms of looper time covers the 300 ms preparation set in HostApplication, so the
        // track plays and the screen has updated before the checks.
        AppHost.idle(3000);
        Track track = service().getCurrentTrack();
        assertEquals(track.getTitle(), text(player, R.id.tv_title));
        assertEquals(track.getUser().getUsername(), text(player, R.id.tv_artist));
        assertEquals(TextFormatUtils.formatTime(180000), text(player, R.id.tv_total_time));
        assertEquals(TextFormatUtils.formatTime(service().getMediaPlayer().getCurrentPosition()),
                text(player, R.id.tv_current_time));
        assertTrue(player.findViewById(R.id.iv_play).isSelected());

        SeekBar bar = player.findViewById(R.id.sb_progress);
        // A drag to 500 must seek to at least 90,000 ms, which is half of the 180,000 ms track.
        // Flooring to tens lets a few steps of playback, such as 503, still read as 500.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        AppHost.idle(200);
        assertTrue(service().getMediaPlayer().getCurrentPosition() >= 90000);
        assertEquals(500, bar.getProgress() / 10 * 10);

        // The play button toggles: the first tap pauses and clears its selected state, and the
        // second tap resumes.
        player.findViewById(R.id.iv_play).performClick();
        assertTrue(service().isPaused());
        assertFalse(player.findViewById(R.id.iv_play).isSelected());
        player.findViewById(R.id.iv_play).performClick();
        assertTrue(service().isPlaying());

        List<Track> queue = PlayService.getPlaylist();
        int at = service().getCurrentIndex();
        player.findViewById(R.id.iv_next).performClick();
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        AppHost.idle(0);
        assertEquals(queue.get(at + 1).getTitle(), text(player, R.id.tv_title));
        player.findViewById(R.id.iv_prev).performClick();
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        AppHost.idle(0);
        assertEquals(queue.get(at).getTitle(), text(player, R.id.tv_title));
        // Inflates notification 102's content view with apply and reads its no_title, so the
        // notification must follow the skips too.
        assertEquals(queue.get(at).getTitle(), text(shadowOf((NotificationManager) player.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(102).contentView.apply(AppHost.app(), null), R.id.no_title));
    }

    @Test
    public void onATrackLongerThanHalfAnHourTheBarSeeksAndShowsWhereItIs() {
        Activity player = playRow(openMain(), 2);
        // Set before next, so the track it loads lasts 2,400,000 ms. Waiting for that duration
        // makes sure the checks run on the new track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400000, 300));
        player.findViewById(R.id.iv_next).performClick();
        assertTrue(AppHost.waitFor(() -> service().isPlaying() && service().getDuration() == 2400000));
        SeekBar bar = player.findViewById(R.id.sb_progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 900, true);
        AppHost.idle(200);
        assertTrue(service().getMediaPlayer().getCurrentPosition() >= 2160000);
        assertEquals(900, bar.getProgress() / 10 * 10);
        // A second player that is only created, not resumed, must already show 900.
        Activity again = Robolectric.buildActivity(PlayActivity.class).create().get();
        assertEquals(900, ((SeekBar) again.findViewById(R.id.sb_progress)).getProgress() / 10 * 10);
    }

    @Test
    public void thePlayerOpenedBeforeThePlayServiceIsCreatedCanBeLeft() {
        // Idles the looper directly instead of through AppHost.idle, so runStartedServices never
        // runs and no PlayService is created. After the splash's 3000 ms, the player it started is
        // set up, paused and stopped, and the test passes if none of these calls throws.
        Robolectric.buildActivity(StartUpActivity.class, new Intent().putExtra("from_notification_fill", true)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Robolectric.buildActivity(PlayActivity.class, nextStarted()).setup().pause().stop();
    }

    @Test
    public void nextAndPreviousIgnoreClicksWithinOneSecond() {
        Activity player = playRow(openMain(), 2);
        int at = service().getCurrentIndex();
        player.findViewById(R.id.iv_next).performClick();
        // Two taps in a row move only one step, because the second tap falls within a second of
        // the first.
        player.findViewById(R.id.iv_next).performClick();
        assertEquals(at + 1, service().getCurrentIndex());
        AppHost.waitFor(() -> service().isPlaying());
        long first = System.currentTimeMillis();
        player.findViewById(R.id.iv_prev).performClick();
        player.findViewById(R.id.iv_prev).performClick();
        assertEquals(at, service().getCurrentIndex());
        // Waits until at least 1000 ms have passed since the first previous tap, so the third tap
        // is accepted and moves to at - 1.
        AppHost.waitFor(() -> System.currentTimeMillis() - first >= 1000 && service().isPlaying());
        player.findViewById(R.id.iv_prev).performClick();
        assertEquals(at - 1, service().getCurrentIndex());
        AppHost.waitFor(() -> service().isPlaying());
    }

    @Test
    public void theModeCyclesLoopShuffleOneAndIsKept() {
        Activity player = playRow(openMain(), 2);
        ImageView mode = player.findViewById(R.id.iv_mode);
        // Three taps must give 1, 2 and then 0. Each value must be both the stored PreferenceStore
        // mode and the icon's drawable level.
        for (int expected : new int[]{1, 2, 0}) {
            mode.performClick();
            assertEquals(expected, PreferenceStore.getPlayMode());
            assertEquals(expected, mode.getDrawable().getLevel());
        }
    }

    @Test
    public void theMenuAddsThePlayingTrackToFavouritesOrAPlaylistAndTheQueueOpens() {
        Activity player = playRow(openMain(), 2);
        player.findViewById(R.id.iv_next).performClick();
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        Track track = service().getCurrentTrack();
        player.findViewById(R.id.iv_combine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recent_dialog_addFavorite).performClick();
        assertEquals(1, dao().queryBuilder().where(MusicBeanDao.Properties.Flag.eq("favorite"),
                MusicBeanDao.Properties.MusicId.eq(track.getId())).count());

        player.findViewById(R.id.iv_combine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recent_dialog_addPlayList).performClick();
        Intent filing = nextStarted();
        assertEquals(PlayListActivity.class.getName(), filing.getComponent().getClassName());
        // The filing screen receives the playing index as "position". The -1 default makes a
        // missing extra fail, and the menu dialog must already be closed.
        assertEquals(service().getCurrentIndex(), filing.getIntExtra("position", -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        player.findViewById(R.id.tv_playing_list).performClick();
        assertEquals(PlayingListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backFromThePlayerOpenedAtStartGoesToTheMainScreen() {
        launch();
        Robolectric.buildActivity(StartUpActivity.class, new Intent().putExtra("from_notification_fill", true)).setup();
        // Unlike the earlier splash test, launch and runStartedServices create the PlayService
        // before the splash routes. Back from the player must then start MainActivity.
        AppHost.runStartedServices();
        AppHost.idle(3000);
        Activity player = AppHost.openNextActivity();
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
