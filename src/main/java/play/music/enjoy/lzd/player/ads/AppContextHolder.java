/*
 * Holds the application context set by AdInitializer.init; it is null until then.
 */
package play.music.enjoy.lzd.player.ads;

import android.content.Context;

/**
 * Application上下文保持
 */
public class AppContextHolder {
    public static Context appContext = null;
}
