/*
 * Turns a Strat row into a concrete AdSource using two switches: the ad type picks a builder
 * method, and the company code picks the class inside it. The unit id comes from the strat itself,
 * or from the AdUnitIds tables when the strat's id is empty. Any type and company pair without a
 * case yields null, which callers must handle; AdsManager logs such strats and skips them.
 */
package play.music.enjoy.player.ads;

import android.text.TextUtils;

import play.music.enjoy.lzd.player.gg.database.Strat;

public class AdSourceFactory {
    /**
     * Only companies 2, 3, 8, 9 and 12 have a type-4 class. Company 11 gets null here.
     */
    private static AdSource createInterstitialSource(int company, String id) {
        AdSource source = null;
        switch (company) {
            case 3:
                source = new AdMobInterstitialAd(id);
                break;
            case 2:
                source = new FacebookInterstitialAd(id);
                break;
            case 9:
                source = new AdMobInterstitialAdType9(id);
                break;
            case 12:
                source = new FacebookInterstitialAdType12(id);
                break;
            case 8:
                source = new FacebookInterstitialAdType8(id);
                break;
        }
        return source;
    }

    public static AdSource createAdSource(Strat strat) {
        int type = strat.type;
        String id;
        int company = strat.compant;
        // Example: a strat with compant 9, index 3 and no id gets its id from getAdMobUnitA. With
        // an id of its own, the tables are not consulted.
        if (TextUtils.isEmpty(strat.id)) {
            id = AdUnitIds.getUnitId(strat);
        } else {
            id = strat.id;
        }
        AdSource source = null;
        // Type 3 goes to the native-style classes, 4 to interstitials and 1 to the full-screen
        // set. Type 2 goes to createVideoSource, which always returns null.
        switch (type) {
            case 3:
                source = createBannerSource(company, id);
                break;
            case 4:
                source = createInterstitialSource(company, id);
                break;
            case 2:
                source = createVideoSource(company, id);
                break;
            case 1:
                source = createFullScreenSource(company, id);
                break;
        }
        return source;
    }

    /**
     * Type 1 builds a source only for companies 11, 3 and 2; every other company gives null.
     */
    private static AdSource createFullScreenSource(int company, String id) {
        AdSource source = null;
        switch (company) {
            case 11:
                source = new FullScreenElevenSource(id);
                break;
            case 3:
                source = new AdMobBannerAd(id);
                break;
            case 2:
                source = new FacebookBannerSource(id);
                break;
        }
        return source;
    }

    private static AdSource createVideoSource(int company, String id) {
        return null;
    }

    /**
     * Type 3 supports companies 2, 3, 8, 9, 11 and 12.
     */
    private static AdSource createBannerSource(int company, String id) {
        AdSource source = null;
        switch (company) {
            case 3:
                source = new AdMobNativeExpressAd(id);
                break;
            case 2:
                source = new FacebookNativeAd(id);
                break;
            case 9:
                source = new AdMobNativeExpressAdType9(id);
                break;
            case 11:
                source = new BannerElevenSource(id);
                break;
            case 12:
                source = new FacebookNativeAdType12(id);
                break;
            case 8:
                source = new FacebookNativeAdType8(id);
                break;
        }
        return source;
    }
}
