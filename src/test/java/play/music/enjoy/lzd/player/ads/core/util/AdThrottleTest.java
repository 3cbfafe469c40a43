/*
 * Checks the ad throttle's pass rule by backdating its last trigger time. A throttle passes once,
 * then again only after its interval: the value stored in AdPrefs for its id, read as seconds, or
 * 30 s when none is stored.
 */
package play.music.enjoy.lzd.player.ads.core.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.ads.local.store.AdPrefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdThrottleTest {

    private static boolean passesAfter(AdThrottle throttle, long ms) {
        // Backdating the field has the same effect as ms of elapsed time, so the test never waits.
        throttle.lastTriggerTime = System.currentTimeMillis() - ms;
        return throttle.tryPass(false);
    }

    @Test
    public void passesOncePerStoredIntervalOrPer30sByDefault() {
        AdPrefs.setAdRequestInterval(AppHost.app(), 7, 60);
        AdThrottle stored = new AdThrottle(AppHost.app(), 7);
        assertTrue(stored.tryPass(false));
        assertFalse(stored.tryPass(false));
        assertFalse(passesAfter(stored, 59000));
        assertTrue(passesAfter(stored, 60000));
        AdThrottle byDefault = new AdThrottle(AppHost.app(), 3);
        assertFalse(passesAfter(byDefault, 29000));
        assertTrue(passesAfter(byDefault, 30000));
        // A zero last time is long past, yet a true argument still gets no pass.
        byDefault.lastTriggerTime = 0;
        assertFalse(byDefault.tryPass(true));
    }
}
