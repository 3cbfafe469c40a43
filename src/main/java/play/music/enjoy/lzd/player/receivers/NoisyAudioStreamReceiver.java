/*
 * Registered by PlayService for the audio-becoming-noisy broadcast; it toggles playback through
 * the service's play/pause start action and stops further ordered delivery.
 */
package play.music.enjoy.lzd.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import play.music.enjoy.lzd.player.services.PlayService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PlayService.sendAction( context,"me.wcy.music.ACTION_MEDIA_PLAY_PAUSE");
		abortBroadcast();
	}
}
