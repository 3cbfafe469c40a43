package play.music.enjoy.lzd.player.models;

import java.util.List;

/**
 * A search answer of the catalogue API: {"collection":[tracks],"next_href":..}.
 */
public class SearchItem {
    private List<Track> collection;

    public List<Track> getCollection() {
        return collection;
    }
}
