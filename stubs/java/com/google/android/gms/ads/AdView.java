package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here: a banner that loads at once
 * as loaded and shows a plain placeholder box with the word "Ad".
 */
public class AdView extends PlaceholderAdView {

    public AdView(Context context) {
        super(context);
    }
}
