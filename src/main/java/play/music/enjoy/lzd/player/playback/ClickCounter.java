/*
 * Process-wide counter driven by onPress with a PlaybackHandler. Both counts live here and are
 * cleared by the fourth press or by resetHandler 500 ms after a pair.
 */
package play.music.enjoy.lzd.player.playback;

import android.os.Handler;
import android.os.Message;

public class ClickCounter {
    private int totalCount = 0;
    private int pressCount = 0;
    private static ClickCounter instance = new ClickCounter();

    private ClickCounter() {
    }

    public static ClickCounter getInstance() {
        return instance;
    }

    public void setHandler(PlaybackHandler handler) {
    }

    // Every second press sends event 1 and arms a 500 ms reset; the fourth press sends event 2
    // instead and starts the count again.
    public void onPress(PlaybackHandler handler) {
        pressCount++;
        totalCount++;
        // Four quick presses: press 2 sends event 1 and arms the reset, and press 4 inside 500 ms
        // cancels it and sends event 2.
        if (totalCount == 4) {
            resetHandler.removeCallbacksAndMessages(null);
            handler.sendEvent(2);
            totalCount = 0;
            pressCount = 0;
            return;
        }
        if (pressCount == 2) {
            handler.sendEvent(1);
            pressCount = 0;
            resetHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class. The
     * reset runs there, and that thread must have a Looper.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            totalCount = 0;
            pressCount = 0;
        }
    };

}
