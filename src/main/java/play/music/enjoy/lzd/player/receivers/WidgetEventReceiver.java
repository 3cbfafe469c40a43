/*
 * Handles the widget button broadcasts built by MusicWidget: operate_id 101 plays the previous
 * track, 102 toggles play/pause, 103 plays the next track and 104 cycles the play mode. Nothing
 * happens when PlayerManager has no PlayService. The three track commands also need a current
 * track, while the mode change needs only the service.
 */
package play.music.enjoy.lzd.player.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import play.music.enjoy.lzd.player.utils.PreferenceStore;

public class WidgetEventReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which matches no case, so the broadcast is ignored.
            int operateId = intent.getIntExtra("operate_id",0);
            PlayService playService= PlayerManager.getPlayService();
            if (playService!=null){
                  switch (operateId){
                        case 101:
                              if (playService.getCurrentTrack()!=null){
                                    playService.playPrevious();
                              }
                              break;
                        case 102:
                              if(playService.getCurrentTrack()!=null){
                                    playService.togglePlayback();
                              }
                              break;
                        case 103:
                              if (playService.getCurrentTrack()!=null){
                                    playService.playNext();
                              }
                              break;
                        case 104:
                              int playMode;
                              playMode= PreferenceStore.getPlayMode();
                              // cycle through the three play modes, wrapping back to the first
                              playMode=(playMode+1)>2?0:(playMode+1);
                              PreferenceStore.setPlayMode(playMode);
                              // After the new mode is saved, an update broadcast asks the widget
                              // to redraw its mode icon.
                              context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));


                              break;
                  }
            }

      }
}
