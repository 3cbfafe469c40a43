package play.music.enjoy.lzd.player.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One track of the catalogue API, read by Gson; the field names are the API's JSON keys. It is
 * also stored as JSON (MusicBean.trackJson) and passed between screens as an intent extra.
 */
public class Track implements Serializable {
    private long id;
    private String title;
    private String kind;
    private String artwork_url;
    private String permalink_url;
    /**
     * Like count, kept as text for the row's label.
     */
    @SerializedName("likes_count")
    private String lisNum;
    /**
     * Play count, kept as text for the row's label.
     */
    @SerializedName("playback_count")
    private String playNum;
    /**
     * Set by the app, not by the API.
     */
    private boolean favorite;
    private User user;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getArtwork_url() {
        return artwork_url;
    }

    public String getPermalink_url() {
        return permalink_url;
    }

    public String getLisNum() {
        return lisNum;
    }

    public String getPlayNum() {
        return playNum;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public User getUser() {
        return user;
    }
}
