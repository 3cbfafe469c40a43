package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: a banner's size in
 * dp. Only the height is used, as the placeholder's minimum height.
 */
public final class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
