package play.music.enjoy.lzd.player.models;

import java.util.List;

/**
 * A chart answer of the catalogue API: {"kind":..,"genre":..,"collection":[song items]}.
 */
public class ThreadingItem {
    private String kind;
    private List<SongItem> collection;

    public String getKind() {
        return kind;
    }

    public List<SongItem> getCollection() {
        return collection;
    }
}
