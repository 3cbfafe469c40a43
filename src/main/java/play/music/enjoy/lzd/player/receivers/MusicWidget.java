/*
 * Rebuilds the home-screen widget on every broadcast this provider receives and on each update
 * request. updateWidget reads the shared play service from PlayerManager. When a current track
 * exists, it fills in the play/pause icon, artwork, play-mode icon, title and artist; otherwise
 * the layout's defaults stay. Every build also wires four buttons to broadcasts that share one
 * custom action and carry operate_id 101 to 104, which WidgetEventReceiver handles, and wires the
 * widget body to open StartUpActivity. The finished views are pushed to all instances of this
 * provider at once.
 */
package play.music.enjoy.lzd.player.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import play.music.enjoy.lzd.player.utils.PreferenceStore;


public class MusicWidget extends AppWidgetProvider{
      /**
       * Replaced by a fresh RemoteViews at the start of each build, so nothing set in an earlier
       * build carries over.
       */
      private RemoteViews views;

      @Override
      public void onReceive(Context context, Intent intent) {
            // super dispatches the standard widget actions, and an update that carries widget ids
            // reaches onUpdate. The rebuild below still runs for every broadcast that arrives,
            // including update broadcasts sent without ids.
            super.onReceive(context, intent);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidget(context,appWidgetManager);
      }

      @Override
      public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            super.onUpdate(context, appWidgetManager, appWidgetIds);
            updateWidget(context,appWidgetManager);
      }

      private void updateWidget(Context context, AppWidgetManager appWidgetManager) {
            views = new RemoteViews(context.getPackageName(), R.layout.music_widget_layout);
            // Both the service and its current track must be present, because the four helpers
            // below read getCurrentTrack() without checking it.
            if (PlayerManager.getPlayService()!=null&&PlayerManager.getPlayService().getCurrentTrack()!=null){
                  // The icon shows what a tap would do: pause while playing, play otherwise.
                  if (PlayerManager.getPlayService().isPlaying()) {
                        Log.e("updateMusicUI", "updateMusicUI");
                        views.setImageViewResource(R.id.widget_play_pause,R.drawable.widget_pause);
                  } else {
                        views.setImageViewResource(R.id.widget_play_pause,R.drawable.widget_play);
                  }
                  loadArtwork(views,context);
                  setPlayModeIcon(views,context);
                  setTitleText(views,context);
                  setArtistText(views,context);
            }


            // All four buttons share one action string and differ only in operate_id.
            // PendingIntents whose intents differ only in extras count as the same, so each button
            // needs its own request code (101 to 104). Otherwise FLAG_UPDATE_CURRENT would give
            // every button the extras of the last one built.
            Intent pre = new Intent("play.music.enjoy.lzd.player.widget");
            pre.putExtra("operate_id",101);
            PendingIntent intent_pre= PendingIntent.getBroadcast(context, 101,pre,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_pre,intent_pre);
            Intent playPause = new Intent("play.music.enjoy.lzd.player.widget");
            playPause.putExtra("operate_id",102);
            PendingIntent intent_play_pause= PendingIntent.getBroadcast(context, 102,playPause,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_play_pause,intent_play_pause);
            Intent next = new Intent("play.music.enjoy.lzd.player.widget");
            next.putExtra("operate_id",103);
            PendingIntent intent_next= PendingIntent.getBroadcast(context, 103,next,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_next,intent_next);
            Intent playMode = new Intent("play.music.enjoy.lzd.player.widget");
            playMode.putExtra("operate_id",104);
            PendingIntent intent_playMode= PendingIntent.getBroadcast(context, 104,playMode,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_mode,intent_playMode);


            // Tapping the widget body opens the start-up activity with from_notification_fill set
            // to true.
            Intent gotoActivity=new Intent(context, StartUpActivity.class);
            gotoActivity.putExtra("from_notification_fill",true);
            PendingIntent intent_activity=PendingIntent.getActivity(context,0,gotoActivity,PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget,intent_activity);
            // Updating by ComponentName applies these views to every placed instance of this
            // widget, whatever ids were passed to onUpdate.
            ComponentName comp = new ComponentName(context.getPackageName(), MusicWidget.class.getName());
            appWidgetManager.updateAppWidget(comp, views);

      }

      private void setArtistText(RemoteViews views,Context context) {
            views.setTextViewText(R.id.widget_artist,PlayerManager.getPlayService().getCurrentTrack().getUser().getUsername());
      }

      private void setTitleText(RemoteViews views,Context context) {
           views.setTextViewText(R.id.widget_title,PlayerManager.getPlayService().getCurrentTrack().getTitle());
      }

      private void loadArtwork(final RemoteViews views,Context context) {
            // Only a loaded bitmap changes widget_icon, and it goes into the views passed in. A
            // placeholder or a failure leaves the icon as it was.
            Target target = new Target() {
                  @Override
                  public void onPrepareLoad(Drawable placeHolderDrawable) {
                  }
                  @Override
                  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        views.setImageViewBitmap(R.id.widget_icon,bitmap);
                  }
                  @Override
                  public void onBitmapFailed(Drawable errorDrawable) {
                  }
            };
            // The load is asynchronous; the bitmap arrives later through onBitmapLoaded.
            Picasso.with(context).load(PlayerManager.getPlayService().getCurrentTrack().getArtwork_url()).into(target);

      }

      private void setPlayModeIcon(RemoteViews views,Context context) {
            int playMode;
            // Modes outside 0 to 2 match no case and leave the layout's default mode icon.
            playMode=PreferenceStore.getPlayMode();
            // 0 = loop, 1 = shuffle, 2 = single
            switch (playMode) {
                  case 0:
                      views.setImageViewResource(R.id.widget_mode,R.drawable.cycle3x);
                        break;
                  case 1: {
                        views.setImageViewResource(R.id.widget_mode,R.drawable.random3x);
                        break;
                  }
                  case 2:
                      views.setImageViewResource(R.id.widget_mode,R.drawable.singles3x);
                        break;
            }
      }
}
