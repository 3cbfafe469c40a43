package com.facebook.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the stand-in for the Facebook Audience Network SDK, which is not served here: the plain
 * look of every stand-in ad, a solid box with the word "Ad".
 */
final class Placeholder {

    static final int COLOR = 0xFF455A64;

    private Placeholder() {
    }

    /**
     * Turns the box into the placeholder: solid colour, "Ad" in white at its centre.
     */
    static void fill(FrameLayout box) {
        box.removeAllViews();
        box.setBackgroundColor(COLOR);
        TextView label = new TextView(box.getContext());
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        box.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
