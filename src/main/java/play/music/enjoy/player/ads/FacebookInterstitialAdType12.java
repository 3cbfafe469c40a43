/*
 * Facebook interstitial unchanged except that getCompant reports 12 instead of 2.
 */
package play.music.enjoy.player.ads;

public class FacebookInterstitialAdType12 extends FacebookInterstitialAd {
    public FacebookInterstitialAdType12(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 12;
    }
}
