/*
 * Tests PlayService and holds shared helpers that the receiver, widget and utility tests import
 * statically. openMain and playRow drive the real app from launch to a playing chart row.
 * serviceWith instead launches the app and swaps in a playlist of synthetic tracks built by track,
 * so service methods can be called directly. service reads whatever instance PlayerManager
 * currently holds, which is null after release. The tests cover the notification and recent record
 * for a tapped row, skipping a track that fails to play, play-mode navigation, audio focus, and
 * the return values of pause, resume and release.
 */
package play.music.enjoy.lzd.player.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.HostApplication;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.models.PlayModeEnum;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import play.music.enjoy.lzd.player.utils.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

    /** Launches the app. */
    public static void launch() {
        // Runs the start-up activity through its lifecycle, then has AppHost run the services the
        // launch started, so PlayService exists without waiting for the splash.
        Robolectric.buildActivity(StartUpActivity.class).setup();
        AppHost.runStartedServices();
    }

    /** Starts the app, routes to MainActivity and waits for the first chart. */
    public static Activity openMain() {
        Activity main = AppHost.startApp().get();
        // A count above three means the header row plus at least three tracks, enough for
        // playRow(main, 2) and the next-track steps that follow.
        AppHost.waitFor(() -> chart(main).getCount() > 3);
        return main;
    }

    public static ListView chart(Activity main) {
        return main.findViewById(R.id.thrending_lv);
    }

    /** Taps a chart row (row 1 is the first track, under the ad header) and opens the player. */
    public static Activity playRow(Activity main, int row) {
        // The click opens the player; openNextActivity then returns that started activity.
        AppHost.row(chart(main), row).performClick();
        AppHost.idle(0);
        Activity player = AppHost.openNextActivity();
        // The wait's result is ignored, so a track that never starts fails the caller's own
        // assertions rather than this helper.
        AppHost.waitFor(() -> PlayerManager.getPlayService().isPlaying());
        return player;
    }

    /**
     * Read afresh on every call rather than cached, because release clears the instance
     * PlayerManager holds.
     */
    public static PlayService service() {
        return PlayerManager.getPlayService();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Opens music_db through a new DevOpenHelper on each call, giving a session on the file the
     * recent-play checks read.
     */
    public static MusicBeanDao dao() {
        return new DaoMaster(new DaoMaster.DevOpenHelper(AppHost.app(), "music_db", null)
                .getWritableDatabase()).newSession().getMusicBeanDao();
    }

    /**
     * Builds a minimal track from JSON with Gson; for id 7, the title is T7 and the username U7.
     */
    public static Track track(long id) {
        return new Gson().fromJson("{id:" + id + ",title:'T" + id + "',user:{username:'U" + id + "'}}", Track.class);
    }

    /** The app started without waiting for the splash, its PlayService holding tracks of these ids. */
    private static PlayService serviceWith(long... ids) {
        launch();
        ArrayList<Track> tracks = new ArrayList<>();
        for (long id : ids) {
            tracks.add(track(id));
        }
        PlayService.setPlaylist(tracks);
        return service();
    }

    /**
     * Waits for the service to report playing and fails the test if it never does, then passes the
     * index through so a call can be asserted in one line.
     */
    private static int played(int index) {
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        return index;
    }

    @Test
    public void aTappedChartRowPlaysWithItsNotificationAndIsRecordedAsRecent() {
        Activity main = openMain();
        // Reads the row's title before tapping, so the track actually played can be matched
        // against what the chart showed.
        String title = text(AppHost.row(chart(main), 2), R.id.horizontal_item_title);
        playRow(main, 2);
        Track track = service().getCurrentTrack();
        assertEquals(title, track.getTitle());
        // Inflates the RemoteViews of notification 102, the id the service posts under, so its
        // text views can be read.
        View content = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(102).contentView.apply(AppHost.app(), null);
        assertEquals(title, text(content, R.id.no_title));
        assertEquals(track.getUser().getUsername(), text(content, R.id.no_name));
        // Exactly one recent row must exist for this track id.
        assertEquals(1, dao().queryBuilder().where(MusicBeanDao.Properties.Flag.eq("recent"),
                MusicBeanDao.Properties.MusicId.eq(track.getId())).count());
    }

    @Test
    public void aTrackWithoutAddressShowsTheToastAndTheNextOnePlays() {
        Activity player = playRow(openMain(), 2);
        ArrayList<Track> queue = new ArrayList<>(PlayService.getPlaylist());
        int at = service().getCurrentIndex();
        // Inserts a synthetic track right after the current one; next must hit it, show the toast
        // and move on to at + 2.
        queue.add(at + 1, track(999));
        PlayService.setPlaylist(queue);
        player.findViewById(R.id.iv_next).performClick();
        assertTrue(AppHost.waitFor(() -> service().getCurrentIndex() == at + 2 && service().isPlaying()));
        assertEquals("music address is not available", ShadowToast.getTextOfLatestToast());
        // The player's title can update after the service reports playing, so the test waits for
        // it before asserting.
        AppHost.waitFor(() -> text(player, R.id.tv_title).equals(queue.get(at + 2).getTitle()));
        assertEquals(queue.get(at + 2).getTitle(), text(player, R.id.tv_title));
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() {
        PlayService s = serviceWith(1001, 1002, 1003);
        // Starting from the last of three tracks, next wraps to 0 in the default mode, and
        // previous from 0 wraps back to 2.
        played(s.playTrack(2));
        MediaPlayer first = s.getMediaPlayer();
        assertEquals(0, played(s.playNext()));
        // Moving to another track has released the first MediaPlayer, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(2, played(s.playPrevious()));
        // In ONE mode, both next and previous repeat the current index.
        PreferenceStore.setPlayMode(PlayModeEnum.ONE.value());
        assertEquals(2, played(s.playNext()));
        assertEquals(2, played(s.playPrevious()));
        PreferenceStore.setPlayMode(PlayModeEnum.SHUFFLE.value());
        Set<Integer> picked = new HashSet<>();
        // Twelve alternating calls in SHUFFLE must pick more than one index, all inside the
        // three-track playlist.
        for (int i = 0; i < 12; i++) {
            picked.add(played(i % 2 == 0 ? s.playNext() : s.playPrevious()));
        }
        assertTrue(picked.size() > 1 && picked.stream().allMatch(i -> i >= 0 && i < 3));
        // With an empty playlist, both directions return -1 instead of an index.
        PlayService.setPlaylist(new ArrayList<>());
        assertEquals(-1, s.playPrevious());
        assertEquals(-1, s.playNext());
    }

    @Test
    public void anAddressTheNetworkCannotFetchEndsInTheToastAndTheNextPlayStillWorks() {
        PlayService s = serviceWith(1001, 1002);
        CommonUtils.putPreference(AppHost.app(), "config", "remote_sound_client_ids", "id-a,id-b,id-c");
        CommonUtils.putPreference(AppHost.app(), "config", "server", "http://127.0.0.1:1");
        s.playTrack(0);
        assertTrue(AppHost.waitFor(() -> "music address is not available".equals(ShadowToast.getTextOfLatestToast())));
        // Restores the real server, so the next track's lookup succeeds and shows the service
        // recovered from the failure.
        CommonUtils.putPreference(AppHost.app(), "config", "server", HostApplication.serverUrl());
        assertEquals(1, played(s.playTrack(1)));
    }

    @Test
    public void anotherAppTakingFocusPausesOnlyPlayingMusicAndItsReturnResumesOnlyThat() {
        PlayService s = serviceWith(1001, 1002);
        played(s.playTrack(0));
        // Takes the listener from the service's last focus request, so focus changes can be sent
        // straight to it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) s.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // First round: the user has paused, so regaining focus must leave playback paused.
        s.togglePlayback();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(s.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(s.isPaused());
        // Second round: music is playing when focus is lost, so regaining focus resumes it.
        s.togglePlayback();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(s.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(s.isPlaying());
    }

    @Test
    public void pauseAndResumeReportTheIndexOnlyWhenTheyActAndReleaseLetsGo() {
        PlayService s = serviceWith(1001, 1002);
        played(s.playTrack(1));
        // pause returns the index only when it actually pauses, and -1 when already paused; resume
        // behaves the same way.
        assertEquals(1, s.pause());
        assertEquals(-1, s.pause());
        assertTrue(s.isPaused());
        assertEquals(1, s.resume());
        assertEquals(-1, s.resume());
        // release stops playback, clears the service from PlayerManager, removes notification 102
        // and stops the service itself.
        s.release();
        assertFalse(s.isPlaying());
        assertNull(service());
        assertNull(shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }
}
