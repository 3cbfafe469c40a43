package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here: an ad's size in dp. Only the
 * height is used, as the placeholder's minimum height; the placeholder fills its container's width.
 */
public final class AdSize {

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }
}
