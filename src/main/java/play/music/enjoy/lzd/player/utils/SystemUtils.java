/*
 * Builds the playback notification's RemoteViews and routes its button taps back to the
 * PlayService held by PlayerManager. createNotification fills in title and artist, sets the
 * play/pause icon, registers the single ButtonBroadcastReceiver for the button-click action and
 * attaches broadcast PendingIntents for next and play/pause. On each tap the receiver unregisters
 * itself and then calls playNext or togglePlayback, so another createNotification call is needed
 * to register it again. Static flags shared by all methods record whether the receiver is
 * registered and whether the icon is being set for the first time.
 */
package play.music.enjoy.lzd.player.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RemoteViews;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.models.Track;

public class SystemUtils {
    private static Notification notification;
    public static RemoteViews remoteViews;
    /**
     * True until the first updatePlayPauseIcon call and set back on a next tap, so that call shows
     * pause3x without asking PlayService.
     */
    public static boolean isFirstUpdate = true;
    /**
     * Guards registerReceiver and unregisterReceiver so neither runs twice in a row.
     */
    public static boolean receiverRegistered=false;

    public static boolean noTrack=false;

    /**
     * A null track gives empty title and name, and both buttons open StartUpActivity instead of
     * broadcasting. The receiver is registered only while receiverRegistered is false.
     */
    public static Notification createNotification(Context context, Track track) {
        String title="";
        String name="";
        if(track!=null){
            title=track.getTitle();
            // A non-null track must also have a non-null user.
            name=track.getUser().getUsername();
        }
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification);
        // Has to follow the RemoteViews creation, since it writes into the new views.
        updatePlayPauseIcon();
        remoteViews.setImageViewResource(R.id.no_img, R.drawable.group);
        remoteViews.setTextViewText(R.id.no_title,title);
        remoteViews.setTextViewText(R.id.no_name,name);
        buttonReceiver = ButtonBroadcastReceiver.getInstance();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.notification.intent.action.ButtonClick");
        if(!receiverRegistered){
            context.registerReceiver(buttonReceiver,filter);
            receiverRegistered=true;
        }

        if(track != null){
            noTrack=false;
            // operate id 55: next track
            Intent nextIntent = new Intent("com.notification.intent.action.ButtonClick");
            nextIntent.putExtra("operate_id", 55);
            // Request code 55 differs from the 66 below, so the two broadcast PendingIntents stay
            // separate instead of one replacing the other's extras under FLAG_UPDATE_CURRENT.
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 55, nextIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.no_next, nextPendingIntent);

            // operate id 66: play / pause
            Intent playPauseIntent = new Intent("com.notification.intent.action.ButtonClick");
            playPauseIntent.putExtra("operate_id", 66);
            PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 66, playPauseIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.no_play_pause, playPausePendingIntent);

            Intent intentStart = new Intent(context, StartUpActivity.class);
            // Marks the launch as coming from a filled notification; the null-track branch leaves
            // this extra out.
            intentStart.putExtra("from_notification_fill",true);
            PendingIntent startUpPendingIntent = PendingIntent.getActivity(context, 0, intentStart,PendingIntent.FLAG_UPDATE_CURRENT);
            notification= new Notification.Builder(context)
                    .setContentIntent(startUpPendingIntent)
                    .setSmallIcon(R.drawable.group)
                    .setContent(remoteViews).getNotification();
            // Priority is set through the public field after the notification is built.
            notification.priority=Notification.PRIORITY_MAX;
            return notification;
        }else{
            Intent intentStart = new Intent(context, StartUpActivity.class);
            PendingIntent startUpPendingIntent = PendingIntent.getActivity(context, 0, intentStart,PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.no_next, startUpPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.no_play_pause, startUpPendingIntent);
            // With no track the button always shows start3x, replacing the icon that
            // updatePlayPauseIcon chose above.
            remoteViews.setImageViewResource(R.id.no_play_pause, R.drawable.start3x);
            notification= new Notification.Builder(context)
                    .setContentIntent(startUpPendingIntent)
                    .setSmallIcon(R.drawable.group)
                    .setContent(remoteViews).getNotification();
            notification.priority=Notification.PRIORITY_MAX;
            return notification;
        }

    }

    public static ButtonBroadcastReceiver buttonReceiver;

    /**
     * Writes into the RemoteViews last made by createNotification, so that must have run. After
     * the first call it reads PlayService, which must already be set: start3x while playing,
     * otherwise pause3x.
     */
    public static void updatePlayPauseIcon() {
        if(isFirstUpdate){
            remoteViews.setImageViewResource(R.id.no_play_pause, R.drawable.pause3x);
            isFirstUpdate = false;
        }else{
            if(PlayerManager.getPlayService().isPlaying()){
                remoteViews.setImageViewResource(R.id.no_play_pause, R.drawable.start3x);
            }else{
                remoteViews.setImageViewResource(R.id.no_play_pause, R.drawable.pause3x);
            }
        }
    }

    public static class ButtonBroadcastReceiver extends BroadcastReceiver {
        private static ButtonBroadcastReceiver instance = new ButtonBroadcastReceiver();
        private ButtonBroadcastReceiver(){}

        public static ButtonBroadcastReceiver getInstance(){
            return instance;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Only the button-click action is handled; an unknown operate_id, or a missing one
            // read as 0, matches no case and does nothing.
            if(action.equals("com.notification.intent.action.ButtonClick")){
                int operateID=intent.getIntExtra("operate_id",0);
                switch (operateID){
                    case 55:
                        // Resets the flag so the next updatePlayPauseIcon shows pause3x directly.
                        isFirstUpdate=true;
                        // The receiver removes itself before acting, so later taps are not
                        // received until createNotification registers it again.
                        if(receiverRegistered){
                            context.unregisterReceiver(instance);
                            receiverRegistered=false;
                        }
                        PlayerManager.getPlayService().playNext();
                        break;
                    case 66:
                        if(receiverRegistered){
                            context.unregisterReceiver(instance);
                            receiverRegistered=false;
                        }
                        PlayerManager.getPlayService().togglePlayback();
                        break;
                }
            }
        }
    }


}
