/*
 * Keeps the AdMob interstitial behaviour unchanged and only reports 9 from getCompant instead of
 * 3.
 */
package play.music.enjoy.player.ads;

public class AdMobInterstitialAdType9 extends AdMobInterstitialAd {
    public AdMobInterstitialAdType9(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 9;
    }
}
