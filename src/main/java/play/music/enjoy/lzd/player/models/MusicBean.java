/*
 * A greenDAO entity: greenDAO maps each field to a column of the row, and rows are filled either
 * through the full constructor or through the setters. The display fields hold text that a row can
 * show directly, while trackJson keeps the rest of the Track.
 */
package play.music.enjoy.lzd.player.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One row of "music_db" (table MUSIC_BEAN, see MusicBeanDao). flag names the list the row belongs
 * to: "favorite", "recent", a playlist's name, or "default" for rows never stored. trackJson is the
 * whole Track as Gson JSON.
 */
@Entity
public class MusicBean {
    @Id
    private Long id;
    private long musicId;
    private String title;
    private String artist;
    private String iconUrl;
    /**
     * Like and play counts are kept as text, matching Track.getLisNum and getPlayNum, so they go
     * straight into labels.
     */
    private String lisNum;
    private String playNum;
    private boolean isStored;
    /**
     * A row carries a single flag, so one track kept in two lists needs two rows, each with its
     * own flag.
     */
    private String flag;
    private String trackJson;

    /**
     * Sets every column at once, id included; pass null as id for a row that has not been inserted
     * yet.
     */
    public MusicBean(Long id, long musicId, String title, String artist, String iconUrl,
                     String lisNum, String playNum, boolean isStored, String flag,
                     String trackJson) {
        this.id = id;
        this.musicId = musicId;
        this.title = title;
        this.artist = artist;
        this.iconUrl = iconUrl;
        this.lisNum = lisNum;
        this.playNum = playNum;
        this.isStored = isStored;
        this.flag = flag;
        this.trackJson = trackJson;
    }

    /**
     * No-argument form, for building a row field by field with the setters.
     */
    public MusicBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLisNum() {
        return lisNum;
    }

    public void setLisNum(String lisNum) {
        this.lisNum = lisNum;
    }

    public String getPlayNum() {
        return playNum;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    public boolean getIsStored() {
        return isStored;
    }

    public void setIsStored(boolean isStored) {
        this.isStored = isStored;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTrackJson() {
        return trackJson;
    }

    public void setTrackJson(String trackJson) {
        this.trackJson = trackJson;
    }
}
