/*
 * Facebook native ad unchanged except that getCompant reports 12 instead of 2.
 */
package play.music.enjoy.player.ads;

public class FacebookNativeAdType12 extends FacebookNativeAd {
    public FacebookNativeAdType12(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 12;
    }
}
