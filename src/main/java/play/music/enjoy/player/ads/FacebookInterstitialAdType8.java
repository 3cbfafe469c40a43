/*
 * Facebook interstitial unchanged except that getCompant reports 8 instead of 2.
 */
package play.music.enjoy.player.ads;

public class FacebookInterstitialAdType8 extends FacebookInterstitialAd {
    public FacebookInterstitialAdType8(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 8;
    }
}
