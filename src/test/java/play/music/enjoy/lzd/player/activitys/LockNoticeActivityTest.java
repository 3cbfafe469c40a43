/*
 * Checks the lock notice opened by the main screen's lock button. Disable closes it and leaves
 * boost charging off. Apply closes it, turns boost charging on and opens PopPermissionActivity,
 * which starts the system overlay-permission screen for this package and closes on its own apply.
 */
package play.music.enjoy.lzd.player.activitys;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class LockNoticeActivityTest {

    /**
     * Reads boost_charging from the config preferences with false as the default, so the first
     * check also holds when nothing was ever stored.
     */
    private static boolean boostCharging() {
        return (Boolean) CommonUtils.getPreference(AppHost.app(), "config", "boost_charging", Boolean.class, false);
    }

    /**
     * Each call taps the lock button again and opens a new notice, so the second round never
     * touches the finished one.
     */
    private static Activity notice(Activity main) {
        main.findViewById(R.id.main_lock).performClick();
        return AppHost.openNextActivity();
    }

    @Test
    public void applyTurnsBoostChargingOnAndGuidesToTheOverlayPermission() {
        Activity main = openMain();
        Activity notice = notice(main);
        notice.findViewById(R.id.tv_disable).performClick();
        assertTrue(notice.isFinishing());
        assertFalse(boostCharging());

        notice = notice(main);
        notice.findViewById(R.id.ll_apply).performClick();
        assertTrue(notice.isFinishing());
        assertTrue(boostCharging());
        Activity guide = AppHost.openNextActivity();
        assertEquals(PopPermissionActivity.class, guide.getClass());
        Intent settings = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        guide.findViewById(R.id.ll_apply).performClick();
        assertTrue(guide.isFinishing());
    }
}
