package play.music.enjoy.lzd.player.common.c;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import play.music.enjoy.lzd.player.MainApplacation;
import play.music.enjoy.lzd.player.activitys.PopPermissionActivity;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.ads.AdConfig;
import play.music.enjoy.lzd.player.ads.core.util.PrefsHelper;

/**
 * Static helpers shared by the app: preferences, package facts, the remote settings stored in the
 * "config" preferences, the desktop shortcut and the overlay permission. The methods without a
 * context use MainApplacation.appContext.
 */
public class CommonUtils {

    /**
     * Same as PrefsHelper.getPref: a null default returns null, cls picks the stored type.
     */
    public static Object getPreference(Context context, String prefName, String key, Class<?> cls, Object defaultValue) {
        return PrefsHelper.getPref(context, prefName, key, cls, defaultValue);
    }

    /**
     * Same as PrefsHelper.putPref: Boolean, Float, Integer, Long and String values are stored.
     */
    public static void putPreference(Context context, String prefName, String key, Object value) {
        PrefsHelper.putPref(context, prefName, key, value);
    }

    /**
     * The "server" setting of the "config" preferences (e.g. "http://127.0.0.1:8080") takes the
     * place of url's scheme, host and port; path and query stay. Unset, url is returned as it is.
     */
    public static String applyServer(Context context, String url) {
        String server = (String) getPreference(context, "config", "server", String.class, "");
        int hostStart = url.indexOf("://");
        if (Constants.isEmptyString(server) || hostStart < 0) {
            return url;
        }
        int pathStart = hostStart + 3;
        while (pathStart < url.length() && url.charAt(pathStart) != '/' && url.charAt(pathStart) != '?') {
            pathStart++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }

    public static String getAppPackageName() {
        return MainApplacation.appContext.getPackageName();
    }

    /**
     * "" when the package can't be read.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return MainApplacation.appContext.getPackageManager().getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The manifest's "UMENG_CHANNEL" meta-data; "" when there is none.
     */
    public static String getUmengChannel() {
        try {
            ApplicationInfo info = MainApplacation.appContext.getPackageManager()
                    .getApplicationInfo(getAppPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static boolean hasPermission(String permission) {
        return MainApplacation.appContext.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request interval in seconds that AdPrefs.setAdRequestInterval stored for adType; 0 when
     * none.
     */
    public static long getAdRequestInterval(Context context, int adType) {
        return (Long) getPreference(context, "config", "ad_req_interval_key" + adType, Long.class, 0L);
    }

    /**
     * The lock settings of the remote config ("remote_lock_state", stored by AdPrefs): the
     * mode (0 off, 1 time window, other charging only), the start hour and the end hour.
     * AdConfig's defaults when nothing is stored.
     */
    public static AdConfig loadLockState(Context context) {
        return new AdConfig((String) getPreference(context, "config", "remote_lock_state", String.class, ""));
    }

    /**
     * The lock screen switch that setKeyguardEnabled sets ("user_lock_state", which AdPrefs
     * reports to the ad server); off until set.
     */
    public static boolean isLockScreenEnabled(Context context) {
        return (Boolean) getPreference(context, "config", "user_lock_state", Boolean.class, false);
    }

    public static void setKeyguardEnabled(Context context, boolean enabled) {
        putPreference(context, "config", "user_lock_state", enabled);
    }

    /**
     * Whether the remote config ("remote_shortcut_state", stored by AdPrefs) turns the desktop
     * shortcut on: its first field is 1.
     */
    public static boolean isRemoteScEnabled(Context context) {
        String state = (String) getPreference(context, "config", "remote_shortcut_state", String.class, "");
        return new AdConfig(state).mode == 1;
    }

    /**
     * Asks the launcher once for a desktop shortcut that opens StartUpActivity with from="desktop";
     * the request is remembered as "shortcut_created".
     */
    public static void createShortcutOnce(Context context) {
        if ((Boolean) getPreference(context, "config", "shortcut_created", Boolean.class, false)) {
            return;
        }
        Intent launch = new Intent(context, StartUpActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.putExtra("from", "desktop");
        ApplicationInfo app = context.getApplicationInfo();
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "desktop")
                .setShortLabel(app.loadLabel(context.getPackageManager()))
                .setIcon(IconCompat.createWithResource(context, app.icon))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        putPreference(context, "config", "shortcut_created", true);
    }

    /**
     * Without the permission to draw over other apps (the lock screen overlay needs it), opens the
     * system page that grants it, with PopPermissionActivity on top as its guide.
     */
    public static void checkOpsPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
            Intent guide = new Intent(context, PopPermissionActivity.class);
            guide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(guide);
        }
    }

    /**
     * The "boost_charging" switch that LockStateMonitor reads for the charging-only lock mode.
     */
    public static void setBoostCharging(Context context, boolean enabled) {
        putPreference(context, "config", "boost_charging", enabled);
    }

    private static String storedClientIds;
    private static ArrayList<String> cachedClientIds;

    /**
     * The catalogue API client ids of the remote config, stored comma-separated as
     * "remote_sound_client_ids"; null when none are stored. The same list is handed out while the
     * stored value stays the same, so an id a caller removes after a failed request is not drawn
     * again.
     */
    public static ArrayList<String> getRemoteSoundClientIds(Context context) {
        String ids = (String) getPreference(context, "config", "remote_sound_client_ids", String.class, "");
        if (Constants.isEmptyString(ids)) {
            return null;
        }
        if (!ids.equals(storedClientIds)) {
            storedClientIds = ids;
            cachedClientIds = new ArrayList<>(Arrays.asList(ids.split(",")));
        }
        return cachedClientIds;
    }

    /**
     * The hour of a time in seconds since 1970 that getTimezoneOffsetHours() is added to: the
     * device's local hour (0 to 23) less that offset, so the sum is the local hour even where the
     * local day is not the UTC day (23:00 UTC at UTC+8 gives -1, and -1 + 8 = 7).
     */
    public static int getHourOfDay(int time) {
        long local = time + TimeZone.getDefault().getOffset(time * 1000L) / 1000L;
        return (int) Math.floorMod(local / 3600, 24L) - getTimezoneOffsetHours();
    }

    /**
     * The device time zone's offset from UTC now, in whole hours.
     */
    public static int getTimezoneOffsetHours() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }
}
