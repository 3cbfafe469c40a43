/*
 * Stores app and ad settings as static get/set pairs on the "config" preferences file, going
 * through CommonUtils. Several setters ignore non-positive input, so the stored value keeps its
 * old setting. Ad-type-specific keys add the type number as a suffix.
 */
package play.music.enjoy.lzd.player.ads.local.store;

import android.content.Context;

import play.music.enjoy.lzd.player.MainApplacation;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

/**
 * 配置管理
 */
public class AdPrefs {

    private static String cachedValue = null;

    /**
     * 远程缓存状态
     */
    public static void setRemoteCacheState(Context context, int value) {
        CommonUtils.putPreference(context, "config", "remote_cache_state", value);
    }

    /**
     * 广告展示次数
     */
    public static int getAdShowCount(int type) {
        // Only types 2 and 3 have a counter. Any other type returns 0. This reads through the
        // application-wide context rather than a context passed in.
        int count = 0;
        if (type == 2) {
            count = (Integer) CommonUtils.getPreference(MainApplacation.appContext, "config", "ad_show_count", Integer.class, 0);
        } else if (type == 3) {
            count = (Integer) CommonUtils.getPreference(MainApplacation.appContext, "config", "ad_show_count_1", Integer.class, 0);
        }
        return count;
    }

    /**
     * Clears both counters that getAdShowCount reads.
     */
    public static void resetAdShowCounts() {
        CommonUtils.putPreference(MainApplacation.appContext, "config", "ad_show_count", 0);
        CommonUtils.putPreference(MainApplacation.appContext,"config","ad_show_count_1",0);
    }

    public static void setAdClickZone(Context context, int adType, int clickZone) {

        // Non-positive adType or clickZone is ignored, so a stored value can't be cleared with 0.
        // The key carries the type as a suffix, e.g. adType 4 gives "ad_click_zone_key4".
        if (adType > 0 && clickZone > 0) {
            CommonUtils.putPreference(context, "config", "ad_click_zone_key" + adType, clickZone);
        }
    }

    /**
     * 请求间隔
     */
    public static void setAdRequestInterval(Context context, int adType, long value) {

        // Same guard as setAdClickZone. For example, adType 4 with value 20 stores 20L under
        // "ad_req_interval_key4", and a value of 0 is ignored.
        if (adType > 0 && value > 0) {
            CommonUtils.putPreference(context, "config", "ad_req_interval_key" + adType, value);

        }
    }

    /**
     * 服务器时间
     */
    public static long getInitServerTime(Context context) {
        // With no stored time this returns the default, 0.
        return (Long) CommonUtils.getPreference(context, "config", "init_server_time", Long.class, 0);
    }

    public static void setInitServerTime(Context context, long value) {
        CommonUtils.putPreference(context, "config", "init_server_time", value);
    }

    /**
     * 用户是否开启锁屏
     */
    public static boolean isUserLocked(Context context) {
        // The user's own setting defaults to false, and it is kept under a different key from the
        // remote lock state below.
        return (Boolean) CommonUtils.getPreference(context, "config", "user_lock_state", Boolean.class, false);
    }

    /**
     * Remote states are stored as strings. getRemoteLockState reads back this key, with "" as the
     * default.
     */
    public static void setRemoteLockState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_lock_state", value);
    }

    /**
     * 远程插屏
     */
    public static void setRemoteInterstitialState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_interstitial_state", value);
    }

    public static String getRemoteInterstitialState(Context context) {
        return (String) CommonUtils.getPreference(context, "config", "remote_interstitial_state", String.class, "");
    }

    public static void setRemoteNotifyBarState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_notifybar_state", value);
    }

    /**
     * 悬浮窗开关
     */
    public static boolean isUserFloatEnabled(Context context) {
        return (Boolean) CommonUtils.getPreference(context, "config", "user_float_state", Boolean.class, false);
    }

    public static void setRemoteFloatState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_float_state", value);
    }

    /**
     * 快捷方式开关
     */
    public static boolean isUserShortcutEnabled(Context context) {
        return (Boolean) CommonUtils.getPreference(context, "config", "user_shortcut_state", Boolean.class, false);
    }

    public static void setRemoteShortcutState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_shortcut_state", value);
    }

    /**
     * 远程解锁状态
     */
    public static void setRemoteUnlockState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_unlock_state", value);
    }

    /**
     * Values of zero or less are ignored, so the count can't be reset to 0 through this method.
     */
    public static void setRemoteSnmCount(Context context, int value) {
        if (value > 0) {
            CommonUtils.putPreference(context, "config", "remote_snm_count", value);
        }
    }

    /**
     * For example, adType 2 with value 60 stores 60L under "ad_cac_interval_key2". A non-positive
     * type or value writes nothing.
     */
    public static void setAdCacheInterval(Context context, int adType, long value) {
        if (adType > 0 && value > 0) {
            CommonUtils.putPreference(context, "config", "ad_cac_interval_key" + adType, value);
        }
    }

    /**
     * Values of zero or less are ignored, so any earlier time stays in place.
     */
    public static void setRemote1002Time(Context context, long value) {
        if (value > 0) {
            CommonUtils.putPreference(context, "config", "remote_1002_time", value);
        }
    }

    public static void setRemoteApkCleanState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_apkclean_state", value);
    }

    public static void setRemoteGpRateState(Context context, String value) {
        CommonUtils.putPreference(context, "config", "remote_gprate_state", value);
    }

    /**
     * 远程锁屏状态
     */
    public static String getRemoteLockState(Context context) {
        // Returns "" when setRemoteLockState has never stored a value.
        return (String) CommonUtils.getPreference(context, "config", "remote_lock_state", String.class, "");
    }


}
