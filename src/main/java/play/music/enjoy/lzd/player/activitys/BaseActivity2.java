package play.music.enjoy.lzd.player.activitys;

import android.support.v7.app.AppCompatActivity;

import play.music.enjoy.player.ads.StratLoader;

public class BaseActivity2 extends AppCompatActivity {

    /**
     * Cleared on the first onStart, so a fresh launch is never treated as a return from
     * background.
     */
    private boolean firstStart = true;
    @Override
    protected void onResume() {
        super.onResume();
        if (!StratLoader.enabled) {
            StratLoader.enabled = true;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
        } else {
            // returning to the app from the background
            if (StratLoader.launchCount == 0) {
                // While skipNextResumeAd is set, exactly one return from background skips the resume
                // check and clears the flag. Later returns behave normally.
                if (!StratLoader.skipNextResumeAd) {
                    if (StratLoader.enabled) {
                        StratLoader.showResumeIfReady(this);
                    } else {
                        StratLoader.enabled = true;
                    }
                } else {
                    StratLoader.skipNextResumeAd = false;
                }
            }
        }
        StratLoader.launchCount++;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Clamped at zero so an unmatched stop cannot make the counter negative.
        if (StratLoader.launchCount > 0) {
            StratLoader.launchCount--;
        }
    }

}
