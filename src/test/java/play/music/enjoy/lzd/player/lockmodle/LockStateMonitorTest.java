/*
 * Checks when the lock-screen overlay appears. Each test plays a track through PlayServiceTest's
 * helpers, sets a remote lock state string and the boost charging switch, then broadcasts a system
 * action. It then looks for a window view holding R.id.lock_title. The default time zone is saved
 * per test instance and restored after each test, because syncIn replaces it.
 */
package play.music.enjoy.lzd.player.lockmodle;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.ads.display.net.TimeSyncManager;
import play.music.enjoy.lzd.player.ads.local.store.AdPrefs;
import play.music.enjoy.lzd.player.common.FreeMusicSupportService;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class LockStateMonitorTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The lock screen overlay in the window, or null. */
    public static View overlay() {
        // The overlay is found among the views Robolectric's window manager holds, by its
        // lock_title child.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(
                AppHost.app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.lock_title) != null) {
                return view;
            }
        }
        return null;
    }

    public static View event(String action) {
        AppHost.app().sendBroadcast(new Intent(action));
        // Idling runs the receivers for the broadcast before the window is searched.
        AppHost.idle(0);
        return overlay();
    }

    /** A track plays, with this remote lock state and boost charging switch. */
    public static void lockWith(String lockState, boolean boostCharging) {
        // A track must be playing, since the overlay shows the current track's title.
        playRow(openMain(), 2);
        AdPrefs.setRemoteLockState(AppHost.app(), lockState);
        CommonUtils.setBoostCharging(AppHost.app(), boostCharging);
    }

    /**
     * Registers a launcher as the home app and makes the only running process either it or this
     * app.
     */
    private static void homeInFront(boolean home) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo();
        front.processName = home ? "com.example.launcher" : AppHost.app().getPackageName();
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(front));
    }

    /** TimeSyncManager asks the server for the time with the device in the given UTC offset. */
    private static void syncIn(int offsetHours) {
        // The offset is given in hours and converted to milliseconds.
        TimeZone.setDefault(new SimpleTimeZone(offsetHours * 3600000, "test"));
        TimeSyncManager sync = TimeSyncManager.getInstance(AppHost.app());
        int before = sync.getServerHour();
        sync.syncTime();
        // The wait ends only when the synced server hour differs from the one before the sync.
        assertTrue(AppHost.waitFor(() -> sync.getServerHour() != before));
    }

    @Test
    public void theLockModeDecidesWhetherScreenOnShowsTheOverlay() {
        // With lock state 0 the overlay stays hidden even with boost charging on.
        lockWith("0,0,24,1,1", true);
        assertNull(event(Intent.ACTION_SCREEN_ON));
        AdPrefs.setRemoteLockState(AppHost.app(), "2,0,24,1,1");
        CommonUtils.setBoostCharging(AppHost.app(), false);
        // With lock state 2 the overlay still needs boost charging on; with both set, it shows the
        // track's title.
        assertNull(event(Intent.ACTION_SCREEN_ON));
        CommonUtils.setBoostCharging(AppHost.app(), true);
        assertEquals(service().getCurrentTrack().getTitle(), text(event(Intent.ACTION_SCREEN_ON), R.id.lock_title));
    }

    @Test
    public void powerConnectedShowsTheOverlayOnlyOverTheHomeScreen() {
        lockWith("2,0,24,1,1", true);
        homeInFront(false);
        // Power connected shows nothing while this app is in front, and shows the overlay once the
        // launcher is.
        assertNull(event(Intent.ACTION_POWER_CONNECTED));
        homeInFront(true);
        assertNotNull(event(Intent.ACTION_POWER_CONNECTED));
    }

    @Test
    public void aRecreatedSupportServiceListensInPlaceOfTheDestroyedOne() throws Exception {
        lockWith("2,0,24,1,1", true);
        // The monitor's private service field is read by reflection to destroy the service the
        // singleton holds.
        Field service = LockStateMonitor.class.getDeclaredField("service");
        service.setAccessible(true);
        ((Service) service.get(LockStateMonitor.getInstance(null))).onDestroy();
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        // Destroying the service unregisters the screen-on receiver, and a ringing call then sends
        // no finish broadcast.
        assertFalse(shadowOf(AppHost.app()).hasReceiverForIntent(screenOn));
        TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, finishes());
        // The call state goes back to idle so the later ringing is a fresh change.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        Robolectric.buildService(FreeMusicSupportService.class).create();
        // The new support service registers exactly one screen-on receiver, so the monitor listens
        // again.
        assertEquals(1, shadowOf(AppHost.app()).getReceiversForIntent(screenOn).size());
        assertNotNull(event(Intent.ACTION_SCREEN_ON));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The count covers every broadcast sent, so one means only the second ringing sent the
        // finish action.
        assertEquals(1, finishes());
    }

    private static long finishes() {
        // Counts the sent broadcasts carrying this finish action.
        return shadowOf(AppHost.app()).getBroadcastIntents().stream()
                .filter(i -> "com.deep.clean.lite.action_finish_quick_charging".equals(i.getAction())).count();
    }

    @Test
    public void aTimeWindowAcrossMidnightHoldsTheLateAndEarlyHoursOnly() {
        lockWith("1,22,6,1,1", false);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        // The current UTC hour comes from epoch milliseconds, for example 15.
        int utc = (int) (System.currentTimeMillis() / 3600000 % 24);
        // An offset of 12 minus the UTC hour puts the device at noon; for UTC hour 15 that is -3.
        syncIn(12 - utc);
        assertNull(event(Intent.ACTION_SCREEN_ON));
        // 23:00 or 01:00 on the device, where the UTC hour plus the offset leaves 0 to 23
        syncIn(utc <= 11 ? -1 - utc : 25 - utc);
        // For example, UTC hour 5 gives offset -6 and 23:00, while UTC hour 15 gives offset 10 and
        // 25, which is 01:00.
        assertNotNull(event(Intent.ACTION_SCREEN_ON));
    }
}
