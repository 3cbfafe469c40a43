/*
 * Holds direct references to the six views of one row. An adapter can then fill a reused row from
 * its tag without looking each view up again.
 */
package play.music.enjoy.lzd.player.models;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one horizontal_item row, kept in the row's tag.
 */
public class ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView artist;
    public TextView lisNum;
    public TextView playNum;
    public ImageView combine;

    public ViewHolder(ImageView icon, TextView title, TextView artist, TextView lisNum,
                      TextView playNum, ImageView combine) {
        this.icon = icon;
        this.title = title;
        this.artist = artist;
        this.lisNum = lisNum;
        this.playNum = playNum;
        this.combine = combine;
    }
}
