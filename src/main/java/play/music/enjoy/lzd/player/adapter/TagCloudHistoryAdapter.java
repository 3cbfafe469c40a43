/*
 * Binds search-history strings to buttons in a tag cloud. Each button shows its string in its own
 * case, and a tap reports the row position to the registered listener.
 */
package play.music.enjoy.lzd.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import play.music.enjoy.lzd.player.R;

public class TagCloudHistoryAdapter extends com.fyales.tagcloud.library.TagBaseAdapter {

    private Context context;

    public TagCloudHistoryAdapter(Context context, List<String> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HistoryViewHolder historyViewHolder;

        if (convertView == null) {
            // On first use the layout is inflated and its button is cached in a holder set as the
            // view's tag, so recycled views skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item, null);
            historyViewHolder = new HistoryViewHolder();
            historyViewHolder.button = (Button) convertView.findViewById(R.id.tv_history);
            convertView.setTag(historyViewHolder);
        } else {
            historyViewHolder = (HistoryViewHolder) convertView.getTag();
        }

        String searchKey = getItem(position);
        // All-caps is turned off so the search key shows in the case it was typed.
        historyViewHolder.button.setAllCaps(false);
        historyViewHolder.button.setText(searchKey);
        // The click listener is set again on each bind because the recycled button must report the
        // current position, not the one it was first made for.
        historyViewHolder.button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onHistoryItemClick(position);
            }
        });
        return convertView;
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener l) {
        listener = l;
    }

    /**
     * It may be null, so onClick checks it before calling.
     */
    OnHistoryItemClickListener listener;

    public interface OnHistoryItemClickListener {

        void onHistoryItemClick(int position);

    }

    static class HistoryViewHolder {

        Button button;
    }
}
