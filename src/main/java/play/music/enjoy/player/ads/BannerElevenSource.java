/*
 * Reuses AdMobNativeExpressAd unchanged but reports itself as company 11.
 */
package play.music.enjoy.player.ads;

public class BannerElevenSource extends AdMobNativeExpressAd {
    public BannerElevenSource(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 11;
    }
}
