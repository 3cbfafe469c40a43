/*
 * Singleton that turns event codes into player calls on its Handler's thread. sendEvent posts what
 * 100 for event 1 and 200 for event 2, and handleMessage then calls playNext or playPrevious on
 * the play service. Other event codes are ignored.
 */
package play.music.enjoy.lzd.player.playback;

import android.os.Handler;
import android.os.Message;

import play.music.enjoy.lzd.player.utils.PlayerManager;

public class PlaybackHandler {

    private static PlaybackHandler instance = new PlaybackHandler();

    private PlaybackHandler() {
    }

    public static PlaybackHandler getInstance() {
        return instance;
    }

    public void sendEvent(int event) {
        switch (event) {
            case 1:
                Message msgNext = Message.obtain();
                msgNext.what = 100;
                handler.sendMessage(msgNext);
                break;

            case 2:
                Message msgPrevious = Message.obtain();
                msgPrevious.what = 200;
                handler.sendMessage(msgPrevious);
                break;
        }
    }

    /**
     * This Handler uses the Looper of the thread that builds the static instance, so playback
     * calls run there and not on the sender's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // With no service or no current track, the message is dropped without a retry.
                    if (PlayerManager.getPlayService() != null && PlayerManager.getPlayService().getCurrentTrack() != null) {
                        PlayerManager.getPlayService().playNext();
                    }
                    break;
                case 200:
                    if (PlayerManager.getPlayService() != null && PlayerManager.getPlayService().getCurrentTrack() != null) {
                        PlayerManager.getPlayService().playPrevious();
                    }
                    break;
            }
        }
    };

}
