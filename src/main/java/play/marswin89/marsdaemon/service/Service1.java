/*
 * Runs a timer on the thread that creates the service: every ten minutes it broadcasts the
 * player's start_support_service action, and it stops the timer when the service is destroyed.
 */
package play.marswin89.marsdaemon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class Service1 extends Service
{
    private Handler handler;
    private Runnable tickRunnable;

    public Service1()
    {

    }

    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes between broadcasts.
     */
    final private int interval = 10 * 60 * 1000;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The handler is made in onCreate, which runs on the main thread, so the ticks run on the
        // main looper.
        handler = new Handler();
        tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent();
                intent.setAction("play.music.enjoy.lzd.player.start_support_service");
                sendBroadcast(intent);
                // The runnable posts itself again, so one tick keeps the timer going until
                // onDestroy removes it.
                handler.postDelayed(this, interval);
            }
        };

        // The first broadcast comes one full interval after creation, not at once.
        handler.postDelayed(tickRunnable, interval);
    }

    @Override
    public void onDestroy()
    {
        // Removing the pending runnable ends the self-posting chain, so no tick fires after
        // destroy.
        handler.removeCallbacks(tickRunnable);

        super.onDestroy();
    }
}
