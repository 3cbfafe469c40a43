/*
 * Base class for one ad source. A subclass loads ads for a placement, reports to the listener
 * given to load, and keeps what arrived in items, which showItemIn renders through the subclass's
 * ViewHolder. The status field is written from outside by AdsManager's load listener, and
 * isFinished and isSuccess read it back. bindManager must run before resolveId, because resolveId
 * reads the manager's placement. It must also run before any subclass load that uses context.
 * reset returns status, items and the notified flag to their starting values so the same instance
 * can load again.
 */
package play.music.enjoy.player.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.gg.database.OrmDBHelper;

public abstract class AdSource<T> {
    private static final String TAG = AdSource.class.getSimpleName();
    protected String id;
    /**
     * Stays STATUS_NONE until a load reports; the manager then sets SUCCESS or FAILED from its
     * callbacks.
     */
    protected int status = STATUS_NONE;
    public static final int STATUS_NONE = -1;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    private AdSourceListener listener;
    protected ArrayList<T> items = new ArrayList<>();
    /**
     * Limits notifyFinished to one report per load cycle; reset clears it again.
     */
    private boolean notified = false;
    protected Context context;
    protected AdsManager manager;

    public AdSource(String id) {
        this.id = id;
    }

    public abstract int getCompant();

    /**
     * Only stores the listener that showItemIn and notifyFinished report to, so an override that
     * skips this call leaves it unset.
     */
    public void load(int placement, AdSourceListener listener) {
        this.listener = listener;
    }

    public void showIn(ViewGroup container) {
        showItemIn(container, 0);
    }

    /**
     * An index past the end of items does nothing. Otherwise the container's views are replaced,
     * and only then is onShown reported.
     */
    public void showItemIn(ViewGroup container, int index) {
        if (items == null || items.size() <= index)
            return;
        //noinspection unchecked
        ViewHolder<T> holder = createViewHolder();
        if (holder == null)
            return;
        View root = holder.inflate(container);
        holder.bind(items.get(index));
        container.removeAllViews();
        container.addView(root);
        listener.onShown();
    }

    /**
     * Replaces any earlier items, so a source holds at most one item after this call.
     */
    protected void setItem(T item) {
        if (items == null)
            items = new ArrayList<>();
        items.clear();
        items.add(item);
    }

    protected void bindManager(AdsManager manager) {
        this.manager = manager;
        this.context = manager.context;
    }

    public boolean isFinished() {
        return status == STATUS_FAILED || status == STATUS_SUCCESS;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public interface ViewHolder<T> {
        View inflate(ViewGroup container);

        View bind(T t);
    }

    public List<T> getItems() {
        return items == null ? new ArrayList<T>() : items;
    }

    // An id stored for this placement, type and company wins over the built-in one.
    protected String resolveId() {
        String newId = OrmDBHelper.getHelper().getStratDao().getId(manager.getPlacement(), getType(), getCompant());
        return TextUtils.isEmpty(newId) ? id : newId;
    }

    public abstract int getType();

    public void notifyFinished() {
        if (notified)
            return;
        notified = true;
        if (listener != null)
            listener.onFinished();
    }

    public abstract ViewHolder createViewHolder();

    public boolean hasValidId() {
        return !TextUtils.isEmpty(resolveId());
    }

    public void reset() {
        notified = false;
        items.clear();
        status = STATUS_NONE;
    }
}
