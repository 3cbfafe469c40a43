/*
 * Facebook native ad unchanged except that getCompant reports 8 instead of 2.
 */
package play.music.enjoy.player.ads;

public class FacebookNativeAdType8 extends FacebookNativeAd {
    public FacebookNativeAdType8(String id) {
        super(id);
    }
    @Override
    public int getCompant() {
        return 8;
    }
}
