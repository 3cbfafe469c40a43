/*
 * Reuses AdMobBannerAd unchanged but reports itself as company 11.
 */
package play.music.enjoy.player.ads;

public class FullScreenElevenSource extends AdMobBannerAd {
    public FullScreenElevenSource(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 11;
    }
}
