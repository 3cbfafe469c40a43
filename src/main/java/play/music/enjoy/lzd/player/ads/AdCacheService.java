package play.music.enjoy.lzd.player.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import play.music.enjoy.lzd.player.MainApplacation;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.player.ads.AdSource;
import play.music.enjoy.player.ads.AdsManager;
import play.music.enjoy.player.ads.StratLoader;
import play.music.enjoy.lzd.player.ads.core.util.AdThrottle;
import play.music.enjoy.lzd.player.gg.database.Strat;

/**
 * The main ad cache service to preload and manage ad slots
 */
public class AdCacheService extends Service {
    /**
     * Shared by all callers and keyed by slot id. loadAndShow can swap a slot's manager for a
     * newly built one, so a reference taken earlier may no longer be the one stored here.
     */
    public static SparseArray<AdsManager> adSlots = new SparseArray<>();
    /**
     * One throttle per slot id. loadAndShow creates one on demand, and onCreate replaces whatever
     * is already stored for its listed slots.
     */
    public static SparseArray<AdThrottle> slotCaches = new SparseArray<>();

    public AdCacheService() {
    }

    /**
     * Never returns null: the first call for an id builds, sorts and restarts a manager.
     */
    public static AdsManager getSlot(int slotId) {
        return getOrCreateSlot(slotId);
    }

    public static void showAd(int slotId, ViewGroup vg) {
        showAds(slotId, new ViewGroup[]{vg});
    }

    /**
     * Makes sure the slot exists; the view groups are not used here
     */
    public static void showAds(int slotId, ViewGroup[] vg) {
        // The only effect is creating and starting the slot's manager on first use.
        getSlot(slotId);
    }

    /**
     * Try show ad once, and set a listener if fails
     *
     * @return whether show ad success
     */
    public static boolean showAdsWithListener(int slotId, ViewGroup[] vgs, AdsManager.FailListener loadListener) {
        return showAdsWithListener(slotId, vgs, true, loadListener);
    }
    /**
     * With reloadWhenFinish set, if nothing could be shown now, the ready ads are bound to the
     * views once the manager reports ready.
     */
    public static boolean showAdsWithListener(int slotId, ViewGroup[] vgs, boolean reloadWhenFinish, AdsManager.FailListener listener) {
        return loadAndShow(slotId, vgs, reloadWhenFinish, listener, null);
    }

    /**
     * Try show ad once, and set a listener if fails
     *
     * @param onLoadFinish listener for load failures
     * @return whether show ad success
     */
    public static boolean loadAndShow(final int slotId, final ViewGroup[] vgs, boolean reloadWhenFinish,
                                      final AdsManager.FailListener onLoadFinish, final AdsManager.ShowListener showListener) {
        // The throttle is created here with the application context when onCreate has not
        // registered this slot.
        AdThrottle throttle = slotCaches.get(slotId);
        if (throttle == null) {
            throttle = new AdThrottle(MainApplacation.appContext, slotId);
            slotCaches.put(slotId, throttle);
        }

        boolean hasShowInExit = false;
        boolean preLoad = false;
        final AdsManager manager = getSlot(slotId);
        // For throttle ad types 8 and 9 the throttle check is skipped. Ready ads are bound, then
        // the slot's manager is replaced by a freshly built and restarted one. hasShowInExit stays
        // false on this path even if an ad was shown.
        if ((throttle.getAdType() == 8) || (throttle.getAdType() == 9) ) {
            Log.e("onResume", "onResume2");
            bindAdToViews(manager, vgs, true, showListener);
            ArrayList<Strat> localAdStrats = loadStrats(slotId);
            boolean resort = AdPolicy.isEnabled(slotId);
            AdsManager.Builder builder = new AdsManager.Builder(MainApplacation.appContext, slotId);
            final AdsManager cacheSlot = builder.build();
            cacheSlot.resortAds(localAdStrats, resort);
            cacheSlot.restart();
            adSlots.remove(slotId);
            adSlots.put(slotId,cacheSlot);
            // This needs slot 4's throttle to exist (onCreate registers it). Slot 4's throttle is
            // stamped with the current time whatever slotId is.
            slotCaches.get(4).lastTriggerTime = System.currentTimeMillis();
        } else if (throttle.tryPass(preLoad)) {
            Log.e("onResume", "onResume1");

            hasShowInExit = bindAdToViews(manager, vgs, true, showListener);
            // After a successful show the stored manager is replaced so the next call works with
            // fresh ads. This always happens for slot 4, and for other slots only once an earlier
            // pass has been counted in passCount. The local manager still refers to the old
            // instance.
            if (hasShowInExit) {
                if ((slotId != 4) && (throttle.passCount != 0)) {
                    ArrayList<Strat> localAdStrats = loadStrats(slotId);
                    boolean resort = AdPolicy.isEnabled(slotId);
                    AdsManager.Builder builder = new AdsManager.Builder(MainApplacation.appContext, slotId);
                    final AdsManager cacheSlot = builder.build();
                    cacheSlot.resortAds(localAdStrats, resort);
                    cacheSlot.restart();
                    adSlots.remove(slotId);
                    adSlots.put(slotId,cacheSlot);
                }else if(slotId == 4) {
                    ArrayList<Strat> localAdStrats = loadStrats(slotId);
                    boolean resort = AdPolicy.isEnabled(slotId);
                    AdsManager.Builder builder = new AdsManager.Builder(MainApplacation.appContext, slotId);
                    final AdsManager cacheSlot = builder.build();
                    cacheSlot.resortAds(localAdStrats, resort);
                    cacheSlot.restart();
                    adSlots.remove(slotId);
                    adSlots.put(slotId,cacheSlot);
                }
            }

            // The listener clears itself before binding, so it runs at most once.
            if (reloadWhenFinish && !hasShowInExit) {
                manager.setReadyListener(new AdsManager.ReadyListener() {
                    @Override
                    public void onReady() {
                        manager.setReadyListener(null);
                        bindAdToViews(manager, vgs, true, showListener);
                    }
                });
            }
            // Every pass through the throttle is counted, whether or not an ad was shown.
            throttle.passCount++;
        } else {
            // When the throttle rejects, slot 4 shows nothing, while other slots still bind
            // whatever is ready.
            if (slotId != 4) {
                bindAdToViews(manager, vgs, true, showListener);
            }
        }

        // Set on the manager fetched at the start, which the branches above may already have
        // replaced in adSlots.
        manager.setFailListener(onLoadFinish);

        // True only when the throttle passed and at least one ready ad was bound.
        return hasShowInExit;
    }


    /**
     * show ad in views
     *
     * @return whether an ad is shown
     */
    public static boolean bindAdToViews(AdsManager adManager, ViewGroup[] vgs, boolean changeViewGroupVisibleState, AdsManager.ShowListener showListener) {
        //show ad in views
        boolean hasCurrentEverShown = false;
        if (adManager != null) {
            // Counts the ready ads from index 0 up to the first null, e.g. ready at 0, 1, 3 gives
            // 2, but no more than there are views: one view takes only the first ready ad.
            int ac = 0;
            while (ac < vgs.length && adManager.getReadyAd(ac) != null) {
                ac++;
            }

            // If nothing is ready and a load is already running, the else branch still runs with
            // ac 0. The listener is replaced, no view is bound, and the result is false.
            if (ac == 0 && !adManager.isLoading()) {
                //no ads loaded, start load
                adManager.start();
            }else {

                int finalAc = ac;
                // This replaces the manager's show listener on every call. showListener fires once
                // onShow has been called at least as many times as there were ads counted, e.g. 3
                // ready ads need 3 onShow calls, and it fires again on each later onShow.
                adManager.setShowListener(new AdsManager.ShowListener() {
                    int shownCount = 0;

                    @Override
                    public void onShow() {
                        shownCount++;
                        if (shownCount >= finalAc) {
                            if (showListener != null) {
                                showListener.onShow();
                            }
                        }
                    }
                });

                for(int i = 0; i < ac; ++i) {
                    AdSource adSource = adManager.getReadyAd(i);
                    if (adSource != null) {
                        // A null view means observe only: the ad is shown without a container and
                        // the method returns true at once, leaving any later ready ads unbound.
                        if (vgs[i] == null) {
                            adSource.showIn(null);
                            return true;
                        }
                        // The first item identifies the ad, so the source must hold at least one
                        // item.
                        Object currentAdObject = adSource.getItems().get(0);
                        // The tag records which ad object the view already shows, so binding the
                        // same ad again does not call showIn again.
                        Object lastAdObject = vgs[i].getTag(R.integer.ad_view_tag);

                        if (lastAdObject == null || (lastAdObject != currentAdObject && !lastAdObject.equals(currentAdObject))) {
                            vgs[i].setTag(R.integer.ad_view_tag, currentAdObject);
                            adSource.showIn(vgs[i]);
                        }

                        // This counts as shown even when the view already held this ad.
                        hasCurrentEverShown = true;
                    }
                }
            }
        }
        return hasCurrentEverShown;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void releaseSlot(int slotId) {
        // getSlot creates and starts a manager for an unknown id. Only the listeners are cleared,
        // and the manager stays in adSlots.
        AdsManager adManager = getSlot(slotId);
        adManager.setReadyListener(null);
        adManager.setFailListener(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each slot is set up in its own try, so a failure in one slot is swallowed and the rest
        // are still created.
        int[] preCreateSlots = new int[]{4, 8, 9, 7, 1, 50, 61, 62, 63, 51, 52, 53, 54, 2, 3};

        for (int slotId : preCreateSlots) {
            try {
                getOrCreateSlot(slotId);
                AdThrottle throttle = new AdThrottle(MainApplacation.appContext, slotId);
                slotCaches.put(slotId, throttle);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Try show ad
     *
     * @param vg     - set to null if only observe the ad result
     */
    public static boolean tryShowAd(int slotId, ViewGroup vg) {
        // A null vg only observes the result; see bindAdToViews.
        return tryShowAds(slotId, new ViewGroup[]{vg});
    }

    /**
     * Try show ad.
     *
     * @param vgs    - display in views
     * @return whether show ads success
     */
    public static boolean tryShowAds(int slotId, ViewGroup[] vgs) {
        // Reloads when ready and sets no fail listener.
        return showAdsWithListener(slotId, vgs, null);
    }

    /**
     * Synchronized on the class. Strategies are loaded and the resort flag read on every call,
     * even when the slot already exists.
     */
    private synchronized static AdsManager getOrCreateSlot(int slotId) {
        AdsManager cacheSlot = adSlots.get(slotId);
        ArrayList<Strat> localAdStrats = loadStrats(slotId);
        boolean resort = AdPolicy.isEnabled(slotId);
        if (cacheSlot == null) {
            Log.e("UmReport", "new at: " + slotId);
            AdsManager.Builder builder = new AdsManager.Builder(MainApplacation.appContext, slotId);
            cacheSlot = builder.build();
            cacheSlot.resortAds(localAdStrats,resort);
            Log.e("UmReport", "--: " + cacheSlot.getLoadedCount());

            cacheSlot.restart();
            adSlots.put(slotId, cacheSlot);
        }
        return cacheSlot;
    }

    private static ArrayList<Strat> loadStrats(int slotId) {
        ArrayList<Strat> localAdStrats = null;
        // Slots 4, 8 and 9 use the alternate list, special slots use the short list, and all
        // others use the default list.
        if (slotId == 4 || slotId == 8 || slotId == 9) {
            localAdStrats = StratLoader.loadStratsAlt(slotId);
        } else if (AdPolicy.isSpecialSlot(slotId)) {
            localAdStrats = StratLoader.loadStratsShort(slotId);
        } else {
            localAdStrats = StratLoader.loadStrats(slotId);
        }
        return localAdStrats;
    }
}
