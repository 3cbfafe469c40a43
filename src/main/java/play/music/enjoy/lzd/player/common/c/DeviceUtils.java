/*
 * Reads the device's ANDROID_ID from the system's secure settings, using the context held in
 * MainApplacation.appContext, so callers pass no context.
 */
package play.music.enjoy.lzd.player.common.c;

import android.provider.Settings;

import play.music.enjoy.lzd.player.MainApplacation;

/**
 * Device facts read through MainApplacation.appContext.
 */
public class DeviceUtils {

    public static String getAndroidId() {
        return Settings.Secure.getString(MainApplacation.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
