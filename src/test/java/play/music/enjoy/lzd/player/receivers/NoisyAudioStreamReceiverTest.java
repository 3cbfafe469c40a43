/*
 * Sends the audio-becoming-noisy broadcast, as when headphones are unplugged, and drains the
 * looper so the receiver has acted. A playing track must pause, and a second broadcast while
 * paused must leave it paused.
 */
package play.music.enjoy.lzd.player.receivers;

import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;

import static org.junit.Assert.assertTrue;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class NoisyAudioStreamReceiverTest {

    private static void unplug() {
        AppHost.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(0);
    }

    @Test
    public void unpluggingHeadphonesPausesAndOnlyWhilePlaying() {
        playRow(openMain(), 2);
        unplug();
        assertTrue(service().isPaused());
        unplug();
        assertTrue(service().isPaused());
    }
}
