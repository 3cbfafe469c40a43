/*
 * Wraps an AdMob banner view as an ad source driven by the shared AdSource base. load relies on
 * bindManager having already set a large-banner size and a request, which every later load reuses.
 * load builds a fresh AdView, reports failure, success and opening to the listener, and on success
 * keeps the view as the only item. The inner view holder inflates a layout and moves that view
 * into its container for display.
 */
package play.music.enjoy.player.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import play.music.enjoy.lzd.player.R;

public class AdMobBannerAd extends AdSource<AdView>{
    private AdSize adSize;
    private AdRequest adRequest;
    private AdView adView;

    public AdMobBannerAd(String id) {
        super(id);
    }

    @Override
    public int getCompant() {
        return 3;
    }

    @Override
    public void load(final int placement, final AdSourceListener listener) {
        super.load(placement, listener);
        // Each load call creates a new AdView; the view from an earlier success stays in items
        // until the next success replaces it.
        adView = new AdView(context);

        String admob_id = resolveId();


        adView.setAdUnitId(admob_id);

        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onFailed(""+errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The view is stored before onLoaded so a listener reacting to the load already
                // finds it.
                setItem(adView);
                listener.onLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad is reported as a click; close and leave-application events are
                // not forwarded.
                listener.onClicked();
            }
        });
        adView.loadAd(adRequest);
    }

    @Override
    protected void setItem(AdView item) {
        if(items==null){
            items=new ArrayList<>();
        }
        // Clearing first keeps at most one view in items, the latest loaded one.
        items.clear();
        items.add(item);
    }

    @Override
    protected void bindManager(AdsManager manager) {
        super.bindManager(manager);
        adSize = AdSize.LARGE_BANNER;
        adRequest = new AdRequest.Builder()
                .build();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public ViewHolder createViewHolder() {
        return new AdMobBannerViewHolder();
    }

    class AdMobBannerViewHolder implements ViewHolder<AdView>{

        View rootView;
        FrameLayout adContainer;

        @Override
        public View inflate(ViewGroup parentView) {
           rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout2, parentView, false);
            adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);
            return rootView;
        }

        @Override
        public View bind(AdView ad) {
            // A view can have only one parent and addView below throws if it still has one, so it
            // is first taken out of its earlier container. The cast assumes that parent is a
            // FrameLayout, and all of that parent's children are removed with it.
            ViewParent viewGroup = ad.getParent();
            if (viewGroup != null) {
                FrameLayout fl = (FrameLayout) viewGroup;
                fl.removeAllViews();
            }
            adContainer.removeAllViews();
            adContainer.addView(ad);
            return rootView;
        }
    }
}
