/*
 * Loads a Facebook interstitial and forwards its display, dismissal, error, load and click
 * callbacks to the listener as shown, finished, failed, loaded and clicked. showIn needs a prior
 * load, and notifyFinished destroys the instance.
 */
package play.music.enjoy.player.ads;

import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Extends the raw AdSource type, so setItem accepts the callback's Ad.
 */
public class FacebookInterstitialAd extends AdSource{
    public FacebookInterstitialAd(String id) {
        super(id);
    }

    private InterstitialAd interstitialAd;

    @Override
    public int getCompant() {
        return 2;
    }

    @Override
    public void load(final int placement, final AdSourceListener listener) {
        super.load(placement, listener);
        interstitialAd=new InterstitialAd(context, resolveId());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                listener.onShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onFinished();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                listener.onFailed(""+error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Stores the Ad handed to the callback rather than the field.
                setItem(ad);
                listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onClicked();
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void showIn(ViewGroup container) {
        // The container is not used; the SDK shows the ad full screen.
        interstitialAd.show();
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void notifyFinished() {
        // Guards against notifyFinished being called before any load has created the instance.
        if(interstitialAd!=null){
            interstitialAd.destroy();
        }
    }

    @Override
    public ViewHolder createViewHolder() {
        return null;
    }
}
