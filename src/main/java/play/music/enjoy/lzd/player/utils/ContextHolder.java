/*
 * Keeps the application context of whatever context init receives in a static field.
 */
package play.music.enjoy.lzd.player.utils;

import android.content.Context;

public class ContextHolder {
    private static Context context;

    public static void init(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }
}
