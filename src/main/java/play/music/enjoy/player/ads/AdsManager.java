/*
 * Loads ads for one placement by walking groups of AdSource instances in order. start posts
 * loadNextGroup, which calls load on every source of the next group, and each source's load or
 * fail report runs advanceGroup. When the current group holds a stored item, the manager sets
 * ready and tells the ready listener; when all its sources have reported without one, the next
 * group is tried. resortAds builds the groups from Strat rows, and getReadyAd and the count
 * methods read only the group last started. Every listener call is posted to the main looper's
 * handler.
 */
package play.music.enjoy.player.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import play.music.enjoy.lzd.player.ads.core.util.AdLogger;
import play.music.enjoy.lzd.player.gg.database.Strat;

public class AdsManager {
    private static final String TAG = AdsManager.class.getSimpleName();
    protected Context context;
    private int placement;
    private Handler handler;
    /**
     * Ordered groups. Only one group loads at a time, and all sources within that group load at
     * once.
     */
    private ArrayList<ArrayList<AdSource>> adGroups;
    /**
     * Sources created by resortAds, minus those skipped for lacking an id.
     */
    private int loadedCount = 0;
    /**
     * Index of the next group to start; the group being loaded is groupIndex - 1 once loading has
     * begun.
     */
    private int groupIndex = 0;
    private boolean loading = false;
    private ReadyListener readyListener;
    private FailListener failListener;
    private ShowListener showListener;
    private ClickListener clickListener;
    private ArrayList<Strat> strats;
    public boolean ready = false;
    private boolean destroyed;

    private AdsManager() {
    }

    /**
     * Searches every group for a source with the same company and type, so resortAds reuses an
     * instance that is already built and bound. Returns the first match or null. adGroups must not
     * be null here.
     */
    private AdSource findAd(int companyCode, int type) {
        for (ArrayList<AdSource> list : adGroups) {
            for (AdSource source : list) {
                if (source.getCompant() == companyCode && source.getType() == type) {
                    return source;
                }
            }
        }


        return null;
    }

    private Runnable loadNextGroup = new Runnable() {
        @Override
        public void run() {

            // No group is left, so loading stops without any fail report.
            if (adGroups == null || adGroups.size() <= groupIndex) {
                Log.e(TAG, "-------------------------");
                loading = false;
                return;
            }
            // The increment happens here, so from now on currentGroup, countReady and countLoaded
            // refer to the group just fetched.
            ArrayList<AdSource> sources = adGroups.get(groupIndex++);
            if (sources == null || sources.size() <= 0) {
                loading = false;
                return;
            }
            for (final AdSource source : sources) {
                Log.e(TAG, "" + source.getClass().getSimpleName());
                source.load(placement, new AdSourceListener() {
                    @Override
                    public void onLoaded() {
                        source.status = AdSource.STATUS_SUCCESS;
                        AdLogger.logLoadCount(placement, source.getCompant(), source.getType());
                        advanceGroup();
                    }

                    @Override
                    public void onFailed(String error) {
                        source.status = AdSource.STATUS_FAILED;
                        AdLogger.logErrorCount(placement, source.getCompant(), source.getType(), error);
                        advanceGroup();
                    }

                    @Override
                    public void onClicked() {
                        notifyClicked();
                        AdLogger.logClickCount(placement, source.getCompant(), source.getType());
                    }

                    @Override
                    public void onShown() {
                        notifyShown();
                        AdLogger.logShowCount(placement, source.getCompant(), source.getType());
                    }

                    // AdSource.notifyFinished lands here, so the finish reports sent by destroy
                    // through freeAds can reach the fail listener.
                    @Override
                    public void onFinished() {
                        notifyFailed();
                    }
                });
            }
        }
    };

    /**
     * Runs after each load or fail report. Example: in a group of three where the first source
     * fails, countReady is 0 and countLoaded is 1, so it waits. Once the third has reported with
     * nothing stored, countLoaded is 3 and the next group is posted. If successful sources already
     * hold items when a report arrives, the ready path is taken instead and later groups are not
     * loaded.
     */
    private void advanceGroup() {
        if (adGroups == null)
            return;
        int index = groupIndex - 1;
        if (index < 0 || index > adGroups.size())
            return;
        ArrayList<AdSource> group = adGroups.get(index);
        int readyCount = countReady();
        if (readyCount > 0) {
            // notifyReady posts again, so onReady runs after ready and loading have been updated
            // in this runnable. Later reports of the same load find ready set and notify no more.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!ready)
                        notifyReady();
                    ready = true;
                    loading = false;
                }
            });
            return;
        }
        int count = countLoaded();
        // Not every source of the group has reported yet, so wait for the rest.
        if (count < group.size())
            return;
        handler.post(loadNextGroup);
        loading = true;
    }

    private ArrayList<AdSource> currentGroup() {
        int index = groupIndex - 1;
        if (index < 0 || adGroups == null || index > adGroups.size())
            return null;
        return adGroups.get(index);
    }

    /**
     * The null check is repeated inside the post because destroy may clear readyListener before
     * the runnable runs.
     */
    private void notifyReady() {
        if (readyListener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (readyListener != null)
                    readyListener.onReady();
            }
        });
    }

    private void notifyFailed() {
        if (failListener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (failListener != null)
                    failListener.onFail();
            }
        });
    }

    private void notifyShown() {
        if (showListener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (showListener != null)
                    showListener.onShow();
            }
        });
    }

    private void notifyClicked() {
        if (clickListener == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null)
                    clickListener.onClick();
            }
        });
    }

    public static interface ReadyListener {
        public void onReady();
    }

    public static interface FailListener {
        public void onFail();
    }

    public static interface ShowListener {
        public void onShow();
    }

    public static interface ClickListener {
        public void onClick();
    }

    public int getPlacement() {
        return placement;
    }

    /**
     * Treats the finished sources of the current group as one list of items and returns the source
     * holding the index-th item. Example: finished A holds 1 item and B holds 2; index 2 skips A,
     * becomes 1, and returns B. Unfinished sources are skipped, and an index past the total gives
     * null.
     */
    public AdSource getReadyAd(int index) {
        ArrayList<AdSource> group = currentGroup();
        if (group == null)
            return null;
        for (int i = 0; i < group.size(); i++) {
            AdSource source = group.get(i);
            if (source == null) {
                continue;
            }
            if (source.isFinished()) {
                if (index < source.getItems().size()) {
                    return source;
                }
                index -= source.getItems().size();
            }
        }
        return null;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setFailListener(FailListener listener) {
        this.failListener = listener;
    }

    public void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    public void setShowListener(ShowListener listener) {
        this.showListener = listener;
    }

    /**
     * Builds a manager, whose constructor is private. The handler is bound to the main looper, so
     * posted work runs on the UI thread whichever thread reports.
     */
    public static class Builder {
        AdsManager manager = new AdsManager();

        public Builder(Context context, int placement) {
            manager.placement = placement;
            manager.context = context;
            manager.handler = new Handler(Looper.getMainLooper());
            manager.loadedCount = 0;
            manager.adGroups = new ArrayList<>();
        }

        public AdsManager build() {
            return manager;
        }
    }

    /**
     * Rebuilds the groups from the strats in order, stopping at the first strat with company 0.
     * With compress, each source becomes its own group and the sources are tried one after
     * another. Without it, all sources go into a single group and load together. Strats with no
     * matching class are skipped, as are sources whose resolved id is empty.
     */
    public void resortAds(ArrayList<Strat> stratList, boolean compress) {
        if (stratList == null)
            return;
        strats = stratList;
        ArrayList<ArrayList<AdSource>> groups = new ArrayList<>();
        for (int i = 0; i < strats.size(); i++) {
            Strat strat = strats.get(i);
            if (strat.compant == 0)
                break;
            AdSource source = findAd(strat.compant, strat.type);
            if (source == null) {
                source = AdSourceFactory.createAdSource(strat);
                if (source == null) {
                    Log.e(TAG, "resortAdsSequence could not find " + strat);
                    continue;
                }
                // Binding comes first because hasValidId reads the manager's placement through
                // resolveId.
                source.bindManager(this);
                loadedCount++;
            }
            if (!source.hasValidId()) {
                // This decrement also applies to reused sources, which this call did not count.
                loadedCount -= 1;
                continue;
            }
            if (compress) {
                ArrayList<AdSource> list = new ArrayList<>();
                list.add(source);
                groups.add(list);
            } else {
                if (groups.size() <= 0) {
                    groups.add(new ArrayList<AdSource>());
                }
                groups.get(0).add(source);
            }
        }

        // groupIndex is not reset here; restart sets it to 0.
        adGroups = groups;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * freeAds runs before the lists are dropped so each source can report finishing. The fail and
     * show listeners stay set, so a posted fail report can still arrive. After this, start throws.
     */
    public void destroy() {
        if (adGroups != null) {
            freeAds();
            adGroups.clear();
        }
        adGroups = null;
        loading = false;
        readyListener = null;
        clickListener = null;
        destroyed = true;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Throws once destroyed. With an empty group list it still sets loading, and the posted
     * loadNextGroup clears it again.
     */
    public void start() {
        if (destroyed)
            throw new RuntimeException("this ads manager already bean destroyed!");
        if (adGroups == null)
            return;
        handler.post(loadNextGroup);
        loading = true;
    }

    /**
     * reset clears every source's items, so getReadyAd returns null until a new load reports.
     */
    public void restart() {
        ready = false;
        if (adGroups != null) {
            for (ArrayList<AdSource> list : adGroups) {
                for (AdSource source : list) {
                    source.reset();
                }
            }
        }
        groupIndex = 0;
        Log.e(TAG, "restart -->");
        start();
    }

    /**
     * Counts the sources of the current group that have reported, whether they succeeded or
     * failed.
     */
    public int countLoaded() {
        int count = 0;
        ArrayList<AdSource> group = currentGroup();
        if (group != null && group.size() > 0) {
            for (AdSource ad : group) {
                if (ad == null)
                    continue;
                if (ad.isFinished())
                    count++;
            }
        }
        return count;
    }

    /**
     * Sums items, not sources: one successful source holding two items adds 2.
     */
    public int countReady() {
        int count = 0;
        ArrayList<AdSource> group = currentGroup();
        if (group != null && group.size() > 0) {
            for (AdSource ad : group) {
                if (ad == null)
                    continue;
                if (ad.isSuccess())
                    count += ad.getItems().size();
            }
        }
        return count;
    }

    private void freeAds() {
        for (ArrayList<AdSource> list : adGroups) {
            if (list == null)
                continue;
            for (AdSource ad : list) {
                ad.notifyFinished();
            }
        }
    }

    public FailListener getFailListener() {
        return failListener;
    }
}
