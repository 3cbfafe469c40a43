package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK, which is not served here: the native ad's
 * AdChoices mark, shown as a small light grey box.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
