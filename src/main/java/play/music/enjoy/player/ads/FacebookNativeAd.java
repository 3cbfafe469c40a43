/*
 * Loads a Facebook native ad and renders it into its own layout. load creates the NativeAd,
 * reports error, load and click to the listener, and keeps the ad as the item; notifyFinished
 * destroys it. Each holder from createViewHolder inflates the layout once and binds one ad.
 * Binding fills the text and icon, sizes a media view to the screen and adds a corner AdChoices
 * badge. It then registers the view so the SDK tracks clicks.
 */
package play.music.enjoy.player.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import play.music.enjoy.lzd.player.R;

public class FacebookNativeAd extends AdSource<NativeAd> {
    private FacebookNativeAdViewHolder viewHolder = new FacebookNativeAdViewHolder();
    public FacebookNativeAd(String id) {
        super(id);
    }

    private NativeAd nativeAd;
    @Override
    public int getCompant() {
        return 2;
    }

    @Override
    public void load(final int placement, final AdSourceListener listener) {
        super.load(placement, listener);
        String facebook_id = resolveId();
        nativeAd = new NativeAd(context, facebook_id);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onFailed(""+error.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The field, not the callback's Ad, is stored as the item before onLoaded.
                setItem(nativeAd);
                listener.onLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onClicked();
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void notifyFinished() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public ViewHolder createViewHolder() {
        // A new holder per call, so the bind-once tag and the AdChoices badge belong to each
        // holder separately.
        return new FacebookNativeAdViewHolder();
    }

    class FacebookNativeAdViewHolder implements ViewHolder<NativeAd>{
        View rootView;
        View adView;
        ImageView iconView;
        TextView titleView;
        TextView bodyView;
        MediaView mediaView;
        Button ctaButton;
        FrameLayout imageContainer;
        AdChoicesView adChoicesView;

        @Override
        public View bind(NativeAd ad) {
            //已经绑定过广告
            if (ctaButton.getTag() != null) {
                return rootView;
            }
            ctaButton.setTag(ad);
            ctaButton.setText(ad.getAdCallToAction());
            ctaButton.setVisibility(View.VISIBLE);
            titleView.setText(ad.getAdTitle());
            bodyView.setText(ad.getAdBody());
            // An empty body hides its text view so it takes no space.
            if (TextUtils.isEmpty(ad.getAdBody())) {
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
            }
            com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);

            NativeAd.Image adCoverImage = ad.getAdCoverImage();
            int width  = adCoverImage.getWidth();
            int height = adCoverImage.getHeight();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // Width is the screen width less 16 dp; height keeps the cover image's aspect but is
            // capped at a third of the screen height. Example: a 1080x1920 px screen at density 3
            // gives 1032 px width, and a 1200x628 cover gives 1032/1200*628, about 540, under the
            // cap of 640, so 540 is used. Dividing as double keeps the ratio from truncating to
            // zero.
            int layoutWidth = metrics.widthPixels - StratLoader.dpToPx(context, 16);
            int layoutHeight = Math.min((int) ((double) layoutWidth / width * height), metrics.heightPixels / 3);

            mediaView.setLayoutParams(new FrameLayout.LayoutParams(layoutWidth, layoutHeight));
            mediaView.setNativeAd(ad);

            // The AdChoices badge is added only once per holder, 24 dp square, at the right of the
            // image container.
            if (adChoicesView == null) {
                adChoicesView = new AdChoicesView(context, ad, true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        StratLoader.dpToPx(context, 24),
                        StratLoader.dpToPx(context, 24));
                layoutParams.gravity = Gravity.RIGHT;
                imageContainer.addView(adChoicesView, layoutParams);
            }
            // Registers the whole ad layout so taps on it reach the SDK, which reports them
            // through onAdClicked.
            ad.registerViewForInteraction(adView);
            return rootView;
        }

        @Override
        public View inflate(ViewGroup parentView) {
            rootView= LayoutInflater.from(context).inflate(R.layout.ad_layout,parentView,false);
            FrameLayout adContainer= (FrameLayout) rootView.findViewById(R.id.ad_container);
            // With attachToRoot true, inflate returns adContainer itself, so adView is that
            // container and the lookups below search the attached layout inside it.
            adView=LayoutInflater.from(context).inflate(R.layout.facebook_native_ads,adContainer,true);
            iconView=(ImageView) adView.findViewById(R.id.nativeAdIcon);
            titleView = (TextView) adView.findViewById(R.id.nativeAdTitle);
            bodyView=(TextView) adView.findViewById(R.id.nativeAdBody);
            mediaView=(MediaView) adView.findViewById(R.id.nativeAdMedia);
            ctaButton= (Button) adView.findViewById(R.id.nativeAdCallToAction);
            imageContainer= (FrameLayout) adView.findViewById(R.id.layout_fb_image);
            return rootView;
        }
    }
}
