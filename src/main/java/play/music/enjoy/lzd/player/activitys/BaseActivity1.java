/*
 * Counts started activities in the shared StratLoader.launchCount: onStart adds one, and onStop
 * subtracts one but never goes below zero. An activity that starts again while the count is zero
 * is treated as a return from background, and it may call showResumeIfReady.
 */
package play.music.enjoy.lzd.player.activitys;

import android.app.Activity;

import play.music.enjoy.player.ads.StratLoader;

public class BaseActivity1 extends Activity {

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
        // firstStart belongs to each instance, so an activity's own first onStart never runs the
        // return check.
        if (firstStart) {
            firstStart = false;
        } else {
            // returning to the app from the background
            if (StratLoader.launchCount == 0) {
                if (StratLoader.enabled) {
                    StratLoader.showResumeIfReady(this);
                } else {
                    StratLoader.enabled = true;
                }
            }
        }
        StratLoader.launchCount++;
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (StratLoader.launchCount > 0) {
            StratLoader.launchCount--;
        }
    }

}
