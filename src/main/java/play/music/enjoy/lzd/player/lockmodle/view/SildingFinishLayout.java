package play.music.enjoy.lzd.player.lockmodle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A layout that follows a horizontal swipe and reports a swipe across more than a third of its
 * width as finished. It is its own touch listener: {@code layout.setOnTouchListener(layout)}.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private OnSildingFinishListener sildingFinishListener;
    private float downX;

    public SildingFinishLayout(Context context) {
        super(context);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        sildingFinishListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // the content follows the finger
                scrollTo((int) (downX - event.getRawX()), 0);
                return true;
            case MotionEvent.ACTION_UP:
                scrollTo(0, 0);
                if (Math.abs(event.getRawX() - downX) > getWidth() / 3f && sildingFinishListener != null) {
                    sildingFinishListener.onSildingFinish();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                return true;
        }
        return false;
    }
}
