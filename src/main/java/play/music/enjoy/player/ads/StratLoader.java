/*
 * Static helpers for ad setup: dp and pixel conversion, reading the Strat rows for a placement
 * with built-in fallbacks, and deciding whether to open ResumeActivity. The three load methods
 * query the database the same way. They differ only in the fallback list used when the query
 * returns null or no rows.
 */
package play.music.enjoy.player.ads;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import play.music.enjoy.lzd.player.activitys.ResumeActivity;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.lzd.player.gg.database.OrmDBHelper;
import play.music.enjoy.lzd.player.gg.database.Strat;

public class StratLoader {
    public static int launchCount = 0;
    public static boolean forceRefresh = false;
    private static AdsManager cachedManager;
    public static boolean enabled = true;
    public static boolean skipNextResumeAd = false;

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up for positive values: 75 px at density 2.0 gives 37.5 + 0.5, which
        // truncates to 38.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dpToPx(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 50 dp at density 1.5 gives 75.5, which truncates to 75.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The fallback is five strats in the order listed, and resortAds keeps that order as the order
     * sources are tried.
     */
    public static ArrayList<Strat> loadStrats(int placement) {
        ArrayList<Strat> strats = queryStrats(placement);
        if (strats == null || strats.size() <= 0) {
            strats = new ArrayList<>();
            strats.add(new Strat(placement, 8, 3));
            strats.add(new Strat(placement, 2, 3));
            strats.add(new Strat(placement, 12, 3));
            strats.add(new Strat(placement, 9, 3));
            strats.add(new Strat(placement, 3, 3));
        }
        return strats;
    }

    public static void showResumeIfReady(Context context) {
        // The manager is the entry at key 9 of AdCacheService.adSlots. The activity opens only
        // while launchCount is 0, that manager exists and is ready, and CommonUtils reports the
        // lock screen as enabled.
        cachedManager = AdCacheService.adSlots.get(9);
        if (launchCount == 0
                && cachedManager != null && cachedManager.ready
                && CommonUtils.isLockScreenEnabled(context)) {
            context.startActivity(new Intent(context, ResumeActivity.class));
        }
    }

    /**
     * Shorter fallback holding only the first three strats of loadStrats.
     */
    public static ArrayList<Strat> loadStratsShort(int placement) {
        ArrayList<Strat> strats = queryStrats(placement);
        if (strats == null || strats.size() <= 0) {
            strats = new ArrayList<>();
            strats.add(new Strat(placement, 8, 3));
            strats.add(new Strat(placement, 2, 3));
            strats.add(new Strat(placement, 12, 3));
        }
        return strats;
    }

    /**
     * Type-4 fallback in the same company order. AdSourceFactory builds these through
     * createInterstitialSource.
     */
    public static ArrayList<Strat> loadStratsAlt(int placement) {
        ArrayList<Strat> strats = queryStrats(placement);
        if (strats == null || strats.size() <= 0) {
            strats = new ArrayList<>();
            strats.add(new Strat(placement, 8, 4));
            strats.add(new Strat(placement, 2, 4));
            strats.add(new Strat(placement, 12, 4));
            strats.add(new Strat(placement, 9, 4));
            strats.add(new Strat(placement, 3, 4));
        }
        return strats;
    }

    /**
     * Any exception from the database is printed and turned into null, which every caller treats
     * like an empty result.
     */
    private static ArrayList<Strat> queryStrats(int placement) {
        ArrayList<Strat> stratList = null;
        try {
            stratList = OrmDBHelper.getHelper().getStratDao().getStrat(placement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stratList;
    }
}
