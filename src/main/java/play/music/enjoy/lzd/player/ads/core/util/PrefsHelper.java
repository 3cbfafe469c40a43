/*
 * Reads and writes typed values in a named private SharedPreferences file. getPref picks the typed
 * getter from the simple name of the requested class, and putPref picks the setter from the
 * runtime type of the value. The GAID helpers wrap these for one fixed file and key.
 */
package play.music.enjoy.lzd.player.ads.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取辅助
 *
 */
public class PrefsHelper {

    /**
     * Returns null when defaultValue is null or cls is not one of the five supported boxed types.
     * substring(10) removes the "java.lang." prefix, so String.class becomes "String". A default
     * of the wrong type is replaced by false, 0 or null.
     */
    public static Object getPref(Context context, String prefName, String key, Class<?> cls, Object defaultValue) {
        Object value = null;
        if (defaultValue != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            String type = cls.getName().substring(10);
            if (type.equals("Boolean")) {
                Boolean defaultBool = (defaultValue instanceof Boolean) ? (Boolean) defaultValue : false;
                value = prefs.getBoolean(key, defaultBool);
            } else if (type.equals("Float")) {
                float defaultFloat = (defaultValue instanceof Float) ? (Float) defaultValue : 0;
                value = prefs.getFloat(key, defaultFloat);
            } else if (type.equals("Integer")) {
                int defaultInteger = (defaultValue instanceof Integer) ? (Integer) defaultValue : 0;
                value = prefs.getInt(key, defaultInteger);
            } else if (type.equals("Long")) {
                long defaultLong = (defaultValue instanceof Long) ? (Long) defaultValue : 0;
                value = prefs.getLong(key, defaultLong);
            } else if (type.equals("String")) {
                String defaultString = (defaultValue instanceof String) ? (String) defaultValue : null;
                value = prefs.getString(key, defaultString);
            }
        }
        return value;

    }

    public static String getGaid(Context context) {
        // The "" default means a missing key comes back as an empty string, not null, and isEmpty
        // treats both the same way.
        return (String) getPref(context, "ad_preference_file_config", "gp_gaid", String.class, "");
    }

    public static void setGaid(Context context, String gaid) {
        putPref(context, "ad_preference_file_config", "gp_gaid", gaid);
    }

    /**
     * A value of any other type, including null, writes nothing, but commit still runs. commit
     * writes synchronously on the calling thread.
     */
    public static void putPref(Context context, String prefName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * Compares with equals rather than by content, so for types other than String only null counts
     * as empty.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.equals("") || str.equals("null")) {
            return true;
        }
        return false;
    }


}
