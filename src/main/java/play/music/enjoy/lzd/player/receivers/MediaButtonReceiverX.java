package play.music.enjoy.lzd.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import play.music.enjoy.lzd.player.playback.ClickCounter;
import play.music.enjoy.lzd.player.playback.PlaybackHandler;


public class MediaButtonReceiverX extends BroadcastReceiver{
      private PlaybackHandler listener;

      /**
       * The handler is given to the click counter once per receiver instance, at construction.
       */
      public MediaButtonReceiverX() {
            listener= PlaybackHandler.getInstance();
            ClickCounter.getInstance().setHandler(listener);
      }


      @Override
      public void onReceive(Context context, Intent intent) {
            // Each key down counts one press; every media button broadcast stops further delivery
            // of this ordered broadcast.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                  ClickCounter.getInstance().onPress(listener);
            }
            abortBroadcast();
      }
}
