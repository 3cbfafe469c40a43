/*
 * Shows an ad screen over the quit layout for ad slot 9. The ad is shown on create, shown again
 * with a failure listener after a 1.5 second delay on resume, and the slot is released on destroy.
 * The delayed step closes the activity. If the ad fails, it turns StratLoader off and resumes
 * playback that was paused with a track loaded.
 */
package play.music.enjoy.lzd.player.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.player.ads.AdsManager;
import play.music.enjoy.player.ads.StratLoader;
import play.music.enjoy.lzd.player.utils.PlayerManager;

public class ResumeActivity extends Activity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
        AdCacheService.showAds(9,new ViewGroup[1]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees slot 9 once the screen is gone.
        AdCacheService.releaseSlot(9);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // after a short delay, show the ad for slot 9 and close this screen; onPause drops a
        // runnable that has not run yet, and the next resume posts it again.
        handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // finish() runs straight after this call returns, whatever the
                                    // ad's outcome.
                                    AdCacheService.showAdsWithListener(9, new ViewGroup[1], true, new AdsManager.FailListener() {
                                        @Override
                                        public void onFail() {
                                            // On failure StratLoader is switched off. Playback
                                            // restarts only when the service has a current track
                                            // and is paused, so a player with no track stays as it
                                            // is.
                                            StratLoader.enabled = false;
                                            if (PlayerManager.getPlayService().getCurrentTrack() != null &&
                                                    PlayerManager.getPlayService().isPaused()) {
                                                PlayerManager.getPlayService().resume();
                                            }
                                        }
                                    });
                                    finish();
                                }
                            },
                1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }
}
