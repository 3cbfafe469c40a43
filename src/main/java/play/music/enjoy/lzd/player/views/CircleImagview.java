/*
 * Clips the image's drawing to a circle centred in the view, with a diameter equal to the shorter
 * side. For example, a 200 by 120 view shows a circle of radius 60 centred at (100, 60).
 */
package play.music.enjoy.lzd.player.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its bounds.
 */
public class CircleImagview extends ImageView {
    private final Path clipPath = new Path();

    public CircleImagview(Context context) {
        super(context);
    }

    public CircleImagview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is reused and the view's size can change, so reset drops the previous frame's
        // circle.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to this draw call, so nothing drawn after restore is
        // clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
