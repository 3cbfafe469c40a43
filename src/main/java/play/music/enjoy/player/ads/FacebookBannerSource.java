/*
 * Type-1 source for company 2 that loads one 320 by 50 banner through the Facebook ads SDK. On
 * success it stores the banner view as its only item. showItemIn then places that same view into a
 * fresh ad_layout through BannerViewHolder.
 */
package play.music.enjoy.player.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import play.music.enjoy.lzd.player.R;

public class FacebookBannerSource extends AdSource<AdView> {

    private AdView adView;

    public FacebookBannerSource(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 2;
    }

    private BannerViewHolder holder = new BannerViewHolder();

    @Override
    public void load(int placement, final AdSourceListener listener) {
        super.load(placement, listener);
        // A stored id for this placement wins over the constructor id; manager must already be
        // bound, because both this call and manager.context below read it.
        String id = resolveId();
        adView = new AdView(manager.context, id,
                AdSize.BANNER_320_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onFailed("" + error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onLoaded();
                setItem(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onClicked();
            }
        });
        adView.loadAd();
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Only destroys the banner. Unlike the AdSource version, it neither sets the notified flag nor
     * calls the listener's onFinished.
     */
    @Override
    public void notifyFinished() {
        if (adView != null)
            adView.destroy();
    }

    @Override
    public ViewHolder createViewHolder() {
        return new BannerViewHolder();
    }

    class BannerViewHolder implements ViewHolder<AdView> {
        FrameLayout container;
        View view;

        @Override
        public View inflate(ViewGroup parent) {
            view = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);
            this.container = (FrameLayout) view.findViewById(R.id.ad_container);
            return view;
        }

        @Override
        public View bind(AdView adView) {
            // The banner may still sit in an earlier container, and a view that has a parent
            // cannot be added elsewhere, so it is detached first. The parent is cast to
            // FrameLayout, as ad_container is.
            ViewParent parent = adView.getParent();
            if (parent != null) {
                FrameLayout layout = (FrameLayout) parent;
                layout.removeAllViews();
            }
            container.removeAllViews();
            container.addView(adView);
            return view;
        }
    }
}
