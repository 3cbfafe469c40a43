/*
 * Full-screen host for a cached ad: onCreate builds the layout and close button, then loadAd takes
 * the slot and type from the launching Intent and shows that slot's ready ad inside the container.
 * When no ad is ready, the slot's fail listener is told; without a listener the error is reported
 * and the process exits. onDestroy tells the shown ad it has finished.
 */
package play.music.enjoy.lzd.player.ads.display.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.player.ads.AdSource;
import play.music.enjoy.player.ads.AdsManager;

public class AdActivity extends Activity implements View.OnClickListener {

    private FrameLayout adContainer;
    private int position;
    private int type;
    private AdSource adDisplay;

    private void loadAd() {
        // Both extras default to -1 when absent, so an Intent without key_type fails the type 4
        // check and the activity closes at once.
        position = getIntent().getIntExtra("key_position", -1);
        type = getIntent().getIntExtra("key_type", -1);
        if (type != 4) {
        	finish();
        	return;
        }

        AdsManager manager = AdCacheService.getSlot(position);

        adDisplay = manager.getReadyAd(0);
        if (adDisplay != null) {
            adDisplay.showIn(adContainer);
        } else {
            AdsManager.FailListener listener = manager.getFailListener();
            if (listener != null) {
                listener.onFail();
            } else {
                MobclickAgent.reportError(AdActivity.this, new RuntimeException("**10001**"));
                System.exit(-1);
            }
	        finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        // The container must be found before loadAd runs, because showIn draws into it.
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        
        findViewById(R.id.close).setOnClickListener(this);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adDisplay stays null when loadAd closed early or found no ad, so only a shown ad is
        // notified.
        if (adDisplay != null) {
            adDisplay.notifyFinished();
        }
    }
}
