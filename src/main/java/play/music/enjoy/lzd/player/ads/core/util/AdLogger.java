/*
 * Sends ad analytics events to both logcat and MobclickAgent, adding the device country to each
 * one. The count methods build an event name from three numeric codes, each mapped to a fixed word
 * by a private switch, and then append a suffix for the kind of event. Every call goes through
 * logEvent or logEventWithError, which read the static context and country provider that init
 * fills. So init has to run before any log method.
 */
package play.music.enjoy.lzd.player.ads.core.util;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import play.music.enjoy.lzd.player.common.a.LocationInfo;

public class AdLogger {
    private final static String TAG = AdLogger.class.getSimpleName();

    /**
     * The same context is kept both for MobclickAgent and for building the LocationInfo that
     * supplies the country for each event.
     */
    public static void init(Context context) {
        appContext = context;
        countryProvider = new LocationInfo(appContext);
    }
    /**
     * Set only by init. It is passed unchanged to every MobclickAgent.onEvent call.
     */
    public static Context appContext;
    /**
     * Read on every event. It stays null until init runs.
     */
    private static LocationInfo countryProvider;

    /**
     * Logs at error level, then passes the event name to MobclickAgent.onEvent along with a map holding
     * the country.
     */
    public static void logEvent(String event) {
        Log.e(TAG, event);
        HashMap<String, String> map = new HashMap<>();
        map.put("country", countryProvider.getCountry());
        MobclickAgent.onEvent(appContext, event, map);
    }

    /**
     * Like logEvent, but the error text is appended to the log line and also sent as the "adError"
     * entry next to "country".
     */
    public static void logEventWithError(String event, String error) {
        Log.e(TAG, event + " --- e:" + error);
        HashMap<String, String> map = new HashMap<>();
        map.put("adError", error);
        map.put("country", countryProvider.getCountry());
        MobclickAgent.onEvent(appContext, event, map);
    }

    /**
     * 记录广告位展示
     */
    public static void logShowCount(int ref, int network, int adPlacement) {
        // The name parts are joined with underscores. For example, ref 1, network 3 and placement
        // 4 give "main_admob_int_show_count". Any code missing from a switch becomes "unknown" in
        // its place.
        String token = getPageName(ref) + "_" + getNetworkName(network) + "_" + getPlacementName(adPlacement) + "_show_count";
        logEvent(token);
    }

    /**
     * 记录广告点击
     */
    public static void logClickCount(int ref, int network, int adPlacement) {
        String token = getPageName(ref) + "_" + getNetworkName(network) + "_" + getPlacementName(adPlacement) + "_click_count";
        logEvent(token);
    }

    /**
     * 记录广告载入
     */
    public static void logLoadCount(int ref, int network, int adPlacement) {
        // Uses the same naming scheme with a "_load_count" suffix. For example, ref 4, network 2
        // and placement 1 give "splash_fb_banner_load_count".
        String token = getPageName(ref) + "_" + getNetworkName(network) + "_" + getPlacementName(adPlacement) + "_load_count";
        logEvent(token);
    }

    /**
     * 记录广告错误
     */
    public static void logErrorCount(int ref, int network, int adPlacement, String error) {
        // Only the error counter sends the error text. For example, ref 3, network 11 and
        // placement 3 with error "x" log "playing_adx_native_error_count --- e:x".
        String token = getPageName(ref) + "_" + getNetworkName(network) + "_" + getPlacementName(adPlacement) + "_error_count";
        logEventWithError(token,error);
    }

    /**
     * Maps only the codes 2, 3, 8, 9, 11 and 12. Any other value gives "unknown", so a new network
     * code needs its own case here, or its events will merge under that word.
     */
    private static String getNetworkName(int network) {
        String result;
        switch (network) {
            case 3:
                result = "admob";
                break;
            case 2:
                result = "fb";
                break;
            case 9:
                result = "admob2";
                break;
            case 8:
                result = "fb2";
                break;
            case 12:
                result = "fb3";
                break;
            case 11:
                result = "adx";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

    /**
     * Page codes are not contiguous: 1–4, 7–9, 50–54 and 61–63 are mapped. For example, 52 gives
     * "genres2" and 62 gives "genres_2", so these two stay separate events.
     */
    private static String getPageName(int ref) {
        String result;
        switch (ref) {
            case 1:
                result = "main";
                break;
            case 2:
                result = "search";
                break;
            case 4:
                result = "splash";
                break;
            case 3:
                result = "playing";
                break;
            case 50:
                result = "genres";
                break;
            case 7:
                result = "lock";
                break;
            case 8:
                result = "splash1";
                break;
            case 9:
                result = "splash2";
                break;
            case 51:
                result = "genres1";
                break;
            case 52:
                result = "genres2";
                break;
            case 53:
                result = "genres3";
                break;
            case 54:
                result = "genres4";
                break;
            case 61:
                result = "genres_1";
                break;
            case 62:
                result = "genres_2";
                break;
            case 63:
                result = "genres_3";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

    /**
     * Maps placement codes 1 to 4. Zero, negative and larger values all log as "unknown".
     */
    private static String getPlacementName(int adPlacement) {
        String result;
        switch (adPlacement) {
            case 2:
                result = "bigbanner";
                break;
            case 1:
                result = "banner";
                break;
            case 4:
                result = "int";
                break;
            case 3:
                result = "native";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }


}
