package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: a banner that loads
 * at once, on the main looper, as loaded and shows a plain placeholder box with the word "Ad".
 */
public class AdView extends FrameLayout implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        Placeholder.fill(this);
        setMinimumHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded(AdView.this);
            }
        });
    }

    /**
     * Nothing to release.
     */
    public void destroy() {
    }
}
