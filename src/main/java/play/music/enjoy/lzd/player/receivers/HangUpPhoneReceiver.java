package play.music.enjoy.lzd.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import play.music.enjoy.lzd.player.utils.PlayerManager;


/**
 * Pauses playback around phone calls. An outgoing call, a ringing phone or an answered call pauses
 * only if something is playing. Returning to idle resumes only what a call paused.
 */
public  class HangUpPhoneReceiver extends BroadcastReceiver{
      private TelephonyManager telephonyManager;
      // Static, as each broadcast may reach a new instance.
      private static boolean pausedForCall = false;
         @Override
         public void onReceive(Context context, Intent intent) {
               // Outgoing calls arrive with this action and need no call-state lookup.
               if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
                     if (PlayerManager.getPlayService()!=null&&PlayerManager.getPlayService().getCurrentTrack()!=null&&PlayerManager.getPlayService().isPlaying()){
                          PlayerManager.getPlayService().togglePlayback();
                          pausedForCall = true;
                     }
               }else {
                     // The telephony manager is looked up once and kept for later broadcasts to
                     // this instance.
                     if (telephonyManager==null){
                           telephonyManager= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                     }
                     switch (telephonyManager.getCallState()) {
                           // Idle toggles only when a call paused the track, so it resumes that
                           // track and leaves one the user paused.
                           case TelephonyManager.CALL_STATE_IDLE:

                                 if (pausedForCall&&PlayerManager.getPlayService()!=null&&PlayerManager.getPlayService().getCurrentTrack()!=null){
                                       PlayerManager.getPlayService().togglePlayback();
                                 }
                                 pausedForCall = false;

                                 break;
                           case TelephonyManager.CALL_STATE_RINGING:
                                 if (PlayerManager.getPlayService()!=null&&PlayerManager.getPlayService().getCurrentTrack()!=null&&PlayerManager.getPlayService().isPlaying()){
                                       PlayerManager.getPlayService().togglePlayback();
                                       pausedForCall = true;
                                 }
                                 break;
                           case TelephonyManager.CALL_STATE_OFFHOOK:
                                 if (PlayerManager.getPlayService()!=null&&PlayerManager.getPlayService().getCurrentTrack()!=null&&PlayerManager.getPlayService().isPlaying()){
                                       PlayerManager.getPlayService().togglePlayback();
                                       pausedForCall = true;
                                 }
                                 break;
                     }
               }

         }
   }
