package play.music.enjoy.lzd.player.models;

import com.google.gson.annotations.SerializedName;

/**
 * The streams answer of the catalogue API; playUrl is null when the track has no MP3 stream.
 */
public class PlayBean {
    @SerializedName("http_mp3_128_url")
    public String playUrl;
}
