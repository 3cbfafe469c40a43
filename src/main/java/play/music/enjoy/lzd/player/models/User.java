package play.music.enjoy.lzd.player.models;

import java.io.Serializable;

/**
 * The uploader of a track, as the catalogue API's "user" object.
 */
public class User implements Serializable {
    private String username;

    public String getUsername() {
        return username;
    }
}
