package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: the listener of
 * InterstitialAd.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
