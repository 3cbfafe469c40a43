/*
 * Loads an AdMob full-screen interstitial and maps its callbacks onto the listener: leaving the
 * app counts as a click, opening as shown and closing as finished. showIn works only after load
 * has created the instance. No view holder is offered because the SDK draws the ad itself.
 */
package play.music.enjoy.player.ads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAd extends AdSource<InterstitialAd> {
    public AdMobInterstitialAd(String id) {
        super(id);
    }

    private InterstitialAd interstitialAd;
    @Override
    public int getCompant() {
        return 3;
    }

    @Override
    public void load(final int placement, final AdSourceListener listener) {
        super.load(placement, listener);
        // Every load makes a new interstitial with a fresh request, replacing the one held in the
        // field.
        interstitialAd = new InterstitialAd(context);
        String admob_id = resolveId();

        interstitialAd.setAdUnitId(admob_id);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                listener.onClicked();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onFailed(""+errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Stored as the item before onLoaded, so the listener can fetch it at once.
                setItem(interstitialAd);
                listener.onLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onFinished();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onShown();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder()
                .build());
    }

    @Override
    public void showIn(ViewGroup container) {
        // The container is ignored; the SDK shows the interstitial full screen.
        interstitialAd.show();
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public ViewHolder createViewHolder() {
        return null;
    }
}
