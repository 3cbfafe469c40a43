package play.music.enjoy.lzd.player.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.lzd.player.lockmodle.LockStateMonitor;

/**
 * The app's long-running support service: it hosts LockStateMonitor (the lock screen's
 * broadcast receivers) and starts AdCacheService, whose onCreate sets up the ad slots.
 */
public class FreeMusicSupportService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LockStateMonitor.getInstance(this);
        startService(new Intent(this, AdCacheService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
