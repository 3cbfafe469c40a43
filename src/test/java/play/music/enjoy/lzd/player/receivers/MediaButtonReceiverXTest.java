package play.music.enjoy.lzd.player.receivers;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverXTest {

    private static void press() {
        AppHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON), null);
        AppHost.idle(0);
    }

    private static int index() {
        return service().getCurrentIndex();
    }

    private static void played() {
        assertTrue(AppHost.waitFor(() -> service().isPlaying()));
    }

    @Test
    public void everySecondPressSkipsAndTheFourthWithinHalfASecondGoesBackFirst() {
        playRow(openMain(), 2);
        int at = index();
        press();
        assertEquals(at, index());
        press();
        assertEquals(at + 1, index());
        played();

        AppHost.idle(600);
        press();
        press();
        assertEquals(at + 2, index());
        played();

        press();
        AppHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON), null);
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(at + 1, index());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(at + 2, index());
        played();
    }
}
