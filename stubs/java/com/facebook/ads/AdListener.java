package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: the listener of
 * AdView and NativeAd.
 */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
