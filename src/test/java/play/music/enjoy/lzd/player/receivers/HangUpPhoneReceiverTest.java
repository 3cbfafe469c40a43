/*
 * Drives the phone-call receiver through telephony broadcasts while a chart row is playing.
 * callState sets the shadow TelephonyManager's state, broadcasts the phone-state change and drains
 * the looper, so the service has reacted before the next assertion. The test checks three things:
 * ringing and an outgoing call pause playback, returning to idle resumes it, and a pause the user
 * made before the call stays in place after it ends.
 */
package play.music.enjoy.lzd.player.receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import play.music.enjoy.lzd.player.AppHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static play.music.enjoy.lzd.player.services.PlayServiceTest.*;

@RunWith(RobolectricTestRunner.class)
public class HangUpPhoneReceiverTest {

    /**
     * Sets the state before broadcasting because the intent carries no state extra of its own;
     * idle(0) then runs the pending delivery.
     */
    private static void callState(int state) {
        shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        AppHost.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        AppHost.idle(0);
    }

    @Test
    public void aCallPausesAndHangingUpResumesOnlyWhatTheCallPaused() {
        playRow(openMain(), 2);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(service().isPaused());
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(service().isPaused());
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service().isPlaying());

        // An outgoing call arrives as its own broadcast, with no call state set beforehand, and
        // must still pause.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        AppHost.idle(0);
        assertTrue(service().isPaused());
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service().isPlaying());

        // The user pauses first, so the ringing that follows finds nothing playing, and the idle
        // that ends the call must not start playback.
        service().togglePlayback();
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service().isPaused());
    }
}
