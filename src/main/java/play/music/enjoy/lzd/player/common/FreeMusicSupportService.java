/*
 * Keeps the lock-screen monitor and ad caching running, and shows the unlock ad. onCreate creates
 * the LockStateMonitor instance, starts AdCacheService and registers a receiver for
 * ACTION_USER_PRESENT. onDestroy releases the monitor and unregisters that same receiver.
 * START_STICKY lets the system recreate the service after killing it, which runs onCreate again.
 */
package play.music.enjoy.lzd.player.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.lzd.player.ads.display.act.AdActivity;
import play.music.enjoy.lzd.player.lockmodle.LockStateMonitor;

/**
 * The app's long-running support service: it hosts LockStateMonitor (the lock screen's
 * broadcast receivers) and starts AdCacheService, whose onCreate sets up the ad slots; on unlock
 * it opens AdActivity with slot 4's full-screen ad.
 */
public class FreeMusicSupportService extends Service {

    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver unlockReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LockStateMonitor.getInstance(this);
        startService(new Intent(this, AdCacheService.class));
        registerReceiver(unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The && skips tryPass(false) when slot 4 has no ready ad at index 0, so the slot
                // is only asked when an ad exists.
                if (AdCacheService.getSlot(4).getReadyAd(0) != null && AdCacheService.slotCaches.get(4).tryPass(false)) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an
                    // activity.
                    startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("key_position", 4).putExtra("key_type", 4));
                }
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onDestroy() {
        LockStateMonitor.release();
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The incoming intent is never read, so the null intent of a sticky restart does no harm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means binding is refused, so the service can only be started.
        return null;
    }
}
