/*
 * Tests the lock-screen overlay that a screen-on event shows. It covers the clock, track and
 * charging texts, the favourite toggle, skip and seek, and the two ways the overlay is dismissed.
 * The overlay, service, database and text helpers come from LockStateMonitorTest and
 * PlayServiceTest. Each dismissal is checked by the overlay being gone and the battery receiver
 * being unregistered.
 */
package play.music.enjoy.lzd.player.activitys;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.ads.local.store.AdPrefs;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.lockmodle.LockStateMonitorTest.event;
import static play.music.enjoy.lzd.player.lockmodle.LockStateMonitorTest.lockWith;
import static play.music.enjoy.lzd.player.lockmodle.LockStateMonitorTest.overlay;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    /**
     * Sets up the lock through lockWith and returns the view that event gives back for a screen-on
     * broadcast.
     */
    private static View shownLock() {
        lockWith("2,0,24,1,1", true);
        return event(Intent.ACTION_SCREEN_ON);
    }

    /**
     * Counts stored rows with this track's id. The star is a toggle, so the count reads 1 after
     * one tap and 0 after the next.
     */
    private static long favourites(Track track) {
        return dao().queryBuilder().where(MusicBeanDao.Properties.MusicId.eq(track.getId()),
                MusicBeanDao.Properties.IsStored.eq(true)).count();
    }

    /**
     * Down time and event time are both now and y stays at 100, so only the action and x change
     * across a gesture.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void theOverlayShowsClockTrackAndChargingAndItsControlsWork() {
        View lock = shownLock();
        Track track = service().getCurrentTrack();
        assertTrue(text(lock, R.id.lock_hour_minute).matches("\\d\\d:\\d\\d"));
        assertTrue(text(lock, R.id.lock_week_month_day).matches("\\S+  \\d\\d/\\d\\d"));
        assertEquals(track.getTitle(), text(lock, R.id.lock_title));
        assertEquals(track.getUser().getUsername(), text(lock, R.id.lock_artist));

        assertFalse(lock.findViewById(R.id.battery_drawable).isShown());
        // The broadcast is sticky, so a receiver gets it whenever it registers, and idle(0)
        // delivers it. A charging status with level 57 must show the drawable and "57%".
        AppHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING).putExtra("level", 57));
        AppHost.idle(0);
        assertTrue(lock.findViewById(R.id.battery_drawable).isShown());
        assertEquals("57%", text(lock, R.id.light_pencent));

        lock.findViewById(R.id.lock_stored).performClick();
        assertEquals(1, favourites(track));
        lock.findViewById(R.id.lock_stored).performClick();
        assertEquals(0, favourites(track));

        List<Track> queue = PlayService.getPlaylist();
        int at = service().getCurrentIndex();
        // From here on each new source lasts 2,400,000 ms (40 min), so the track loaded by the
        // skip below is that long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400000, 300));
        lock.findViewById(R.id.lock_next).performClick();
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
        AppHost.idle(0);
        assertEquals(queue.get(at + 1).getTitle(), text(lock, R.id.lock_title));
        // a second tap within 1500 ms of a skip is ignored
        lock.findViewById(R.id.lock_next).performClick();
        AppHost.idle(0);
        assertEquals(at + 1, service().getCurrentIndex());
        // on a track longer than half an hour the bar seeks and shows where it is
        SeekBar bar = lock.findViewById(R.id.lock_progress);
        // Calls the listener as a user drag to 900 would. The position must reach 2,160,000 ms,
        // which is 900/1000 of 2,400,000. Progress is floored to tens, so a value such as 903
        // still reads as 900.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 900, true);
        AppHost.idle(200);
        assertTrue(service().getMediaPlayer().getCurrentPosition() >= 2160000);
        assertEquals(900, bar.getProgress() / 10 * 10);

        View background = lock.findViewById(R.id.background);
        // Drags right from x 10 to 10 plus half the view's width, by way of 100, which must
        // dismiss the overlay.
        touch(background, MotionEvent.ACTION_DOWN, 10);
        touch(background, MotionEvent.ACTION_MOVE, 100);
        touch(background, MotionEvent.ACTION_UP, 10 + background.getWidth() / 2f);
        AppHost.idle(0);
        assertNull(overlay());
        assertFalse(shadowOf(AppHost.app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
    }

    @Test
    public void beforeAnyTrackStartsTheFavouriteBoxStoresTheShownFirstEntry() {
        // No track has played yet here. The queue is set directly, and the lock state and boost
        // charging are stored without lockWith. The overlay therefore shows the queue's first
        // entry, T1, and the star stores that entry.
        launch();
        ArrayList<Track> queue = new ArrayList<>(Arrays.asList(track(1), track(2)));
        PlayService.setPlaylist(queue);
        AdPrefs.setRemoteLockState(AppHost.app(), "2,0,24,1,1");
        CommonUtils.setBoostCharging(AppHost.app(), true);
        View lock = event(Intent.ACTION_SCREEN_ON);
        assertEquals("T1", text(lock, R.id.lock_title));
        lock.findViewById(R.id.lock_stored).performClick();
        assertEquals(1, favourites(queue.get(0)));
    }

    @Test
    public void theTurnOffDialogsDisableTurnsBoostChargingOff() {
        View lock = shownLock();
        // The first round picks "not now", which must close the turn-off dialog without disabling
        // anything; the second round picks disable.
        lock.findViewById(R.id.hiding_action).performClick();
        lock.findViewById(R.id.tv_turnoff).performClick();
        lock.getRootView().findViewById(R.id.ll_not_now).performClick();
        assertNull(lock.getRootView().findViewById(R.id.tv_disable));
        lock.findViewById(R.id.hiding_action).performClick();
        lock.findViewById(R.id.tv_turnoff).performClick();
        lock.getRootView().findViewById(R.id.tv_disable).performClick();
        AppHost.idle(0);
        assertNull(overlay());
        assertFalse(shadowOf(AppHost.app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        // The default here is true, so reading false shows that disable stored the setting rather
        // than leaving it unset.
        assertFalse((Boolean) CommonUtils.getPreference(AppHost.app(), "config", "boost_charging", Boolean.class, true));
    }
}
