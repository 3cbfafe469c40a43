/*
 * Tests the headset-button receiver on a playing chart row. press sends key down then key up as
 * two ordered media-button broadcasts, draining the looper after each, and the test reads the
 * service's queue index after every press. A second quick press skips forward. After a 600 ms gap,
 * four presses in a row first skip and then step back.
 */
package play.music.enjoy.lzd.player.receivers;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverXTest {

    /** One press of the headset button: the key goes down, then up. */
    private static void press() {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            AppHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)), null);
            AppHost.idle(0);
        }
    }

    private static int index() {
        return service().getCurrentIndex();
    }

    private static void played() {
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
    }

    @Test
    public void aDoublePressSkipsAndFourPressesWithinHalfASecondGoBack() {
        playRow(openMain(), 2);
        int at = index();
        press();
        // A single press changes nothing yet; the index moves only once the second press arrives.
        assertEquals(at, index());
        press();
        assertEquals(at + 1, index());
        played();

        // Moves the clock past half a second, so the presses before this point no longer count
        // toward the next sequence.
        AppHost.idle(600);
        press();
        press();
        assertEquals(at + 2, index());
        press();
        press();
        assertEquals(at + 1, index());
        played();
        // After the four-press step back, the next pair counts as a fresh double press and skips
        // forward again.
        press();
        press();
        assertEquals(at + 2, index());
        played();
    }
}
