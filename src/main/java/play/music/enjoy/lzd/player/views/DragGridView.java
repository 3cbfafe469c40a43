package play.music.enjoy.lzd.player.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import play.music.enjoy.lzd.player.adapter.DeleteChannelAdapter;

/**
 * The grid of kept channels. A long press on a cell picks it up (the adapter blanks that cell and
 * a copy of it follows the finger); moving over another cell moves the channel there one cell at a
 * time, each step an exchange of two neighbours reported to the listener; lifting the finger drops
 * it. Its adapter must be a DeleteChannelAdapter.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

    public interface OnItemExchangedListener {
        void onItemExchanged(int from, int to);
    }

    private OnItemExchangedListener exchangedListener;
    /** Position of the channel being dragged, or INVALID_POSITION when there is no drag. */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragImage;
    private float touchX;
    private float touchY;
    private float grabOffsetX;
    private float grabOffsetY;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public void setOnItemExchangedListener(OnItemExchangedListener listener) {
        exchangedListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The copy is taken before the adapter blanks the cell.
        dragImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragImage));
        grabOffsetX = touchX - view.getLeft();
        grabOffsetY = touchY - view.getTop();
        dragPosition = position;
        getParent().requestDisallowInterceptTouchEvent(true);
        ((DeleteChannelAdapter) getAdapter()).setSelectedPosition(position);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        DeleteChannelAdapter adapter = (DeleteChannelAdapter) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Steps through the cells in between, so every move is an exchange of neighbours
                // and the listener's stored order stays the same as the adapter's.
                while (target != INVALID_POSITION && dragPosition != target) {
                    int next = dragPosition < target ? dragPosition + 1 : dragPosition - 1;
                    adapter.moveChannel(dragPosition, next);
                    if (exchangedListener != null) {
                        exchangedListener.onItemExchanged(dragPosition, next);
                    }
                    dragPosition = next;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragImage = null;
                adapter.clearSelection();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            canvas.drawBitmap(dragImage, touchX - grabOffsetX, touchY - grabOffsetY, null);
        }
    }
}
