/*
 * Same native express behaviour as the parent, but getCompant reports 9 instead of 3.
 */
package play.music.enjoy.player.ads;

public class AdMobNativeExpressAdType9 extends AdMobNativeExpressAd {
    public AdMobNativeExpressAdType9(String ad_id) {
        super(ad_id);
    }

    @Override
    public int getCompant() {
        return 9;
    }
}
