/*
 * Wraps the default SharedPreferences of the context given to init, storing the play mode as an
 * int and the music id as a long. Every read and write fetches the preferences anew, so init must
 * run first; writes use apply, which saves in the background.
 */
package play.music.enjoy.lzd.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private static Context context;

    public static int getPlayMode() {
        // Returns 0 when no play mode has been stored.
        return getInt("play_mode", 0);
    }
    private static int getInt(String key, int defValue) {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt(key, defValue);
    }
    public static void setPlayMode(int playMode) {
        putInt("play_mode", playMode);
    }
    public static void setMusicId(long musicId) {
        putLong("music_id", musicId);
    }
    public static void init(Context context) {
        PreferenceStore.context = context.getApplicationContext();
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putLong(key, value).apply();
    }
    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    private static void putInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putInt(key, value).apply();
    }
}
