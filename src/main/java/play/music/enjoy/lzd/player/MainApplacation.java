/*
 * Sets up the process as it starts. It creates a DaemonClient in attachBaseContext. In onCreate it
 * opens the database, initialises ads, starts FreeMusicSupportService and sets up PlayerManager. A
 * background thread waits for the play service so that this application can act as its track
 * listener. Each prepared track then sends a "music_play_count" analytics event tagged with
 * country and track kind. Static fields expose the context, the instance and a readiness flag to
 * other code.
 */
package play.music.enjoy.lzd.player;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import play.marswin89.marsdaemon.DaemonClient;
import play.music.enjoy.lzd.player.ads.AdInitializer;
import play.music.enjoy.lzd.player.common.FreeMusicSupportService;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.gg.database.OrmDBHelper;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;

/**
 * @Description 程序入口
 */
public class MainApplacation extends MultiDexApplication implements PlayService.TrackListener {

    /**
     * Set in onCreate to the application context, so it is null until onCreate runs.
     */
    public static Context appContext;
    public static MainApplacation instance;

    private LocationInfo countryHelper;

    /**
     * False during onCreate and true once the database, ads and support service have been started.
     */
    public static boolean ready;
    /**
     * Support service state: 0 not started, 1 once FreeMusicSupportService is started (set just
     * before it starts, here and in StartUpActivity). Nothing reads it.
     */
    public static int serviceState = 0;

    /**
     * 如果播放服务还没就绪，则开启一个线程等待并设置播放监听；
     */
    private void initPlayerUtilsAsync() {
        // When the service already exists, no listener is registered here.
        if (PlayerManager.getPlayService() == null)
            new Thread() {
                @Override
                public void run() {
                    while (PlayerManager.getPlayService() == null) ;
                    PlayerManager.getPlayService().setTrackListener(MainApplacation.this);
                }
            }.start();
    }

    @Override
    public void onTrackPrepared(Track track) {
        // 统计播放次数
        Map<String, String> map = new HashMap<>();
        // A new LocationInfo is built on each prepared track, and its country goes into the event
        // map.
        countryHelper = new LocationInfo(this);
        map.put("country", countryHelper.getCountry());
        map.put("musicType", track.getKind());
        MobclickAgent.onEvent(this, "music_play_count", map);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so the client is built with the base context while appContext
        // and instance are still unset.
        new DaemonClient(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is cleared first, so code that reads it during the setup below sees false.
        ready = false;
        appContext = getApplicationContext();

        // 加载数据库
        OrmDBHelper.getHelper().getWritableDatabase();

        AdInitializer.init(MainApplacation.this);
        // 开启进程保活服务
        Intent supportService = new Intent(MainApplacation.this, FreeMusicSupportService.class);
        // The state is set just before startService, as the field's doc describes.
        serviceState = 1;
        startService(supportService);

        ready = true;

        initPlayerUtilsAsync();

        PlayerManager.init(this);
        // The instance is assigned last, so any code run by the calls above that reads
        // MainApplacation.instance gets null on a first start.
        instance = this;
    }

}
