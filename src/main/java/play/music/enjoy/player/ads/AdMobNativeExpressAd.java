/*
 * Loads an AdMob native express view whose size is worked out from the screen width. bindManager
 * computes that size in dp, clamped to 280 to 1200 wide and 250 to 1200 high, and builds the
 * request. load then creates a new view with that size and request, forwards failure, success and
 * opening to the listener, and keeps the view as the sole item on success. The inner view holder
 * moves the loaded view into an inflated container.
 */
package play.music.enjoy.player.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import play.music.enjoy.lzd.player.R;

public class AdMobNativeExpressAd extends AdSource<NativeExpressAdView> {
    private int horizontalMargin, verticalMargin;

    public AdMobNativeExpressAd(String ad_id) {
        // Default margins are 20 each; bindManager subtracts them from dp values, so they count as
        // dp.
        this(ad_id,20,20);
    }

    public AdMobNativeExpressAd(String ad_id,int horizontalMargin,int verticalMargin) {
        super(ad_id);
        this.horizontalMargin=horizontalMargin;
        this.verticalMargin=verticalMargin;
    }

    private AdSize adSize;
    private NativeExpressAdView adView;
    private AdRequest adRequest;

    @Override
    public int getCompant() {
        return 3;
    }

    @Override
    public void load(final int placement, final AdSourceListener listener) {
        super.load(placement, listener);
        adView = new NativeExpressAdView(context);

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
                listener.onFailed(errorCode + "");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The view is stored before onLoaded so the listener can fetch it at once.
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
    protected void setItem(NativeExpressAdView item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.add(item);
    }

    @Override
    protected void bindManager(AdsManager manager) {
        super.bindManager(manager);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        //宽高(dp)限制在允许的范围内
        int minWidth = 280;
        int maxWidth = 1200;
        int minHeight = 250;
        int maxHeight = 1200;
        int widthPx = metrics.widthPixels;
        // The pixel width is converted to dp because AdSize takes its width and height in dp.
        int widthDp = StratLoader.pxToDp(context, widthPx);
        int expectWidth = widthDp - horizontalMargin;
        if (expectWidth < minWidth) {
            expectWidth = minWidth;
        }else if(expectWidth>maxWidth){
            expectWidth=maxWidth;
        }
        // Height follows a 320:159 aspect from the clamped width, minus the vertical margin;
        // multiplying before dividing keeps integer precision. Example: a 360 dp screen with
        // margins of 20 gives width 340 and height 340*159/320 - 20 = 168 - 20 = 148, which the
        // clamp below raises to 250.
        int expectHeight = expectWidth * 159 / 320 - verticalMargin;
        if (expectHeight < minHeight) {
            expectHeight = minHeight;
        }else if (expectHeight>maxHeight){
            expectHeight=maxHeight;
        }
        adSize = new AdSize(expectWidth, expectHeight);
        adRequest = new AdRequest.Builder()
                .build();

    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public ViewHolder createViewHolder() {
        return new AdMobNativeExpressViewHolder();
    }

    class AdMobNativeExpressViewHolder implements ViewHolder<NativeExpressAdView> {

        View rootView;
        FrameLayout adContainer;

        @Override
        public View inflate(ViewGroup parentView) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout2, parentView, false);
            adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);
            return rootView;
        }

        @Override
        public View bind(NativeExpressAdView ad) {
            // Detaches the view from any earlier parent, which the cast assumes is a FrameLayout,
            // since addView throws for a child that already has a parent. All of that parent's
            // children are removed with it.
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
