package com.wingjay.blurimageviewlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Stand-in for the BlurImageView library, which is not served here: a FrameLayout whose first
 * child is an ImageView, showing an image from a URL blurred (loaded through Picasso) or a
 * drawable resource plainly.
 */
public class BlurImageView extends FrameLayout {

    private final ImageView imageView;

    public BlurImageView(Context context) {
        this(context, null);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the image at the URL and shows it blurred.
     */
    public void setBlurImageByUrl(String url) {
        Picasso.with(getContext()).load(url).transform(new Blur()).into(imageView);
    }

    /**
     * Shows the drawable resource as it is, dropping any blurred load still on its way.
     */
    public void setOriginImageByRes(int resId) {
        Picasso.with(getContext()).cancelRequest(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * Blurs by scaling down to an eighth and back up, with filtering both ways.
     */
    private static class Blur implements Transformation {

        private static final int FACTOR = 8;

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap small = Bitmap.createScaledBitmap(source,
                    Math.max(1, width / FACTOR), Math.max(1, height / FACTOR), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
            // Picasso requires the source to be recycled when another bitmap is returned.
            if (small != source) {
                small.recycle();
            }
            if (blurred != source) {
                source.recycle();
            }
            return blurred;
        }

        @Override
        public String key() {
            return "blur" + FACTOR;
        }
    }
}
