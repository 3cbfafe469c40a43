package play.music.enjoy.lzd.player.models;

/**
 * One entry of a chart's collection: {"track":{..},"score":..}. kind is set by the app from the
 * chart's kind.
 */
public class SongItem {
    private Track track;
    private String kind;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
