/*
 * Turns a list of chart or search entries into list rows built from the horizontal_item layout.
 * Each row's views are found once and kept in a ViewHolder on the row's tag, so recycled rows skip
 * the lookups. Each getView call fills the row from the entry's Track and sets fresh click
 * listeners. The star flips the track's favourite flag in place and then redraws the list.
 */
package play.music.enjoy.lzd.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.models.SongItem;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.models.ViewHolder;
import play.music.enjoy.lzd.player.playback.ProgressCallback;
import play.music.enjoy.lzd.player.utils.PlayerManager;

/**
 * Rows of a chart or of search results. A tap on a row hands its position to the callback, which
 * plays it; the star on the right adds the track to the favourites or removes it.
 */
public class SongAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference and indexed by position, so a caller that changes it must call
     * notifyDataSetChanged.
     */
    private final List<SongItem> songs;
    private final ProgressCallback callback;

    public SongAdapter(Context context, List<SongItem> songs, ProgressCallback callback) {
        this.context = context;
        this.songs = songs;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when the list has none to recycle.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.horizontal_item, null);
            holder = new ViewHolder((ImageView) convertView.findViewById(R.id.horizontal_item_icon),
                    (TextView) convertView.findViewById(R.id.horizontal_item_title),
                    (TextView) convertView.findViewById(R.id.horizontal_item_artist),
                    (TextView) convertView.findViewById(R.id.horizontal_item_lisNum),
                    (TextView) convertView.findViewById(R.id.horizontal_item_playNum),
                    (ImageView) convertView.findViewById(R.id.horizontal_item_combine));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Track track = songs.get(position).getTrack();
        // A missing artwork url loads nothing and clears what a recycled row showed.
        String artworkUrl = track.getArtwork_url();
        Picasso.with(context).load(TextUtils.isEmpty(artworkUrl) ? null : artworkUrl).into(holder.icon);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getUser().getUsername());
        // A null or empty count shows as "0" rather than a blank label.
        holder.lisNum.setText(TextUtils.isEmpty(track.getLisNum()) ? "0" : track.getLisNum());
        holder.playNum.setText(TextUtils.isEmpty(track.getPlayNum()) ? "0" : track.getPlayNum());
        holder.combine.setImageResource(track.isFavorite()
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        // Set on every bind, because a recycled row's old listener still holds the track it showed
        // before.
        holder.combine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the branch below acts on the new state: a
                // favourite becomes false and is removed.
                track.setFavorite(!track.isFavorite());
                if (track.isFavorite()) {
                    PlayerManager.addFavorite(context, track);
                } else {
                    PlayerManager.removeFavorite(context, track);
                }
                // Redraws the rows so the star image matches the flag again.
                notifyDataSetChanged();
            }
        });
        // Set on the row itself, so the position is the adapter's even under a list header.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when this row was last bound.
                callback.onProgress(position);
            }
        });
        return convertView;
    }
}
