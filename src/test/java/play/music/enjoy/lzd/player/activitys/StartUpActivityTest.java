/*
 * Checks where the splash screen routes after its delay. A plain launch goes to MainActivity, the
 * notification extra goes to PlayActivity, and the desktop shortcut extras go to the activity
 * named by "to".
 */
package play.music.enjoy.lzd.player.activitys;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    private String routeAfterSplash(Intent intent) {
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class, intent).setup().get();
        // Runs the services the splash started before the clock is advanced.
        AppHost.runStartedServices();
        AppHost.idle(2900);
        // Nothing may start by 2.9 s, and the route must start within the next 100 ms, with the
        // splash finishing.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.idle(100);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void plainLaunchRoutesToMainActivityAfterTheSplash() {
        assertEquals(MainActivity.class.getName(), routeAfterSplash(new Intent()));
    }

    @Test
    public void notificationFillRoutesToThePlayer() {
        Intent intent = new Intent().putExtra("from_notification_fill", true);
        assertEquals(PlayActivity.class.getName(), routeAfterSplash(intent));
    }

    @Test
    public void desktopShortcutRoutesToItsTarget() {
        Intent intent = new Intent().putExtra("from", "desktop").putExtra("to", "SearchActivity");
        assertEquals(SearchActivity.class.getName(), routeAfterSplash(intent));
    }
}
