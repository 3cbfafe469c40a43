/*
 * Keeps one process-wide instance that holds the application context, a throttle built for ad type
 * 4, and a public tracker field. release destroys the tracker, if one is set, and clears it.
 */
package play.music.enjoy.lzd.player.ads.core.util;

import android.content.Context;

import play.music.enjoy.player.ads.AdsManager;

/**
 * 广告数据管理
 */
public class AdManager {

    private static final String TAG = AdManager.class.getSimpleName();
    public AdsManager tracker;
    private  final AdThrottle throttle;
    private  Context appContext;

    private static AdManager instance;

    private boolean started = false;


    private AdManager(Context context) {

        // The throttle reads its request interval for type 4 once, here, when the singleton is
        // first built.
        throttle = new AdThrottle(context, 4);
        appContext = context;
    }

    /**
     * Only the first call's context is used, and it is converted to the application context. Later
     * calls return the same instance whatever context they pass.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Nulling the tracker after destroy makes repeated release calls harmless.
     */
    public void release() {

        if (tracker != null) {
            tracker.destroy();
            tracker = null;
        }
    }

}
