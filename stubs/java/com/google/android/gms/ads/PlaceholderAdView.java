package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here: what AdView and
 * NativeExpressAdView share. The view is a plain solid box with the word "Ad"; a load answers at
 * once, on the main looper, as loaded.
 */
abstract class PlaceholderAdView extends FrameLayout {

    private AdListener adListener;

    PlaceholderAdView(Context context) {
        super(context);
        setBackgroundColor(0xFF455A64);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Kept for the callers only: no ad network is asked.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The size's height becomes the box's minimum height.
     */
    public void setAdSize(AdSize adSize) {
        setMinimumHeight(Math.round(adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded();
            }
        });
    }
}
