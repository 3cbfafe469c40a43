/*
 * Replaces the app's Application class under Robolectric. onCreate first resets the app's statics
 * by reflection. It then stores a local HTTP server's URL as the "server" setting, gives every
 * MediaPlayer source a fixed length and grants two permissions. Only then does it run
 * MainApplacation.onCreate, so the app starts on that prepared state. afterTest either supplies a
 * PlayService where the test made none or marks the existing one's load as failed. set and field
 * are the reflection helpers both paths rely on.
 */
package play.music.enjoy.lzd.player;

import android.Manifest;
import android.util.SparseArray;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the system starts it under Robolectric: each test is a new process, so the
 * process-wide state the app keeps in statics starts fresh; the stand-in server is the `server`
 * setting and MediaPlayer knows every source as the device's decoder would. Then MainApplacation
 * runs as it is.
 */
public class HostApplication extends MainApplacation implements TestLifecycleApplication {
    private static HttpServer server;

    public static synchronized String serverUrl() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void onCreate() {
        // Comes before super.onCreate so the app's own start code reads the initial values written
        // here.
        freshProcess();
        CommonUtils.putPreference(this, "config", "server", serverUrl());
        // MediaInfo(180000, 300) means each source lasts 180,000 ms (3:00) and takes 300 ms to
        // prepare. Tests that need a longer track replace this provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 300));
        // normal permissions of the manifest, which the system grants at install
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The process ends: a player thread still waiting for a stream address stops waiting, so it
     * no longer holds the lock the next test's player needs, and the app's threads that wait for a
     * play service that this test never made get one, so they stop spinning.
     */
    @Override
    public void afterTest(Method method) {
        // The service is made with new, not through a Robolectric service controller, so none of
        // its lifecycle callbacks run.
        if (PlayerManager.getPlayService() == null) {
            PlayerManager.setPlayService(new PlayService());
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The class-name prefix matches threads whose class is declared inside
                // MainApplacation, such as an anonymous subclass named MainApplacation$1. Each one
                // gets at most 1000 ms to finish, so a thread that keeps running delays teardown
                // by about a second.
                if (thread.getClass().getName().startsWith(MainApplacation.class.getName())) {
                    try {
                        thread.join(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        try {
            // Writes the private loadFailed field on the live service. A renamed or removed field
            // fails teardown with IllegalStateException.
            field(PlayService.class, "loadFailed").set(PlayerManager.getPlayService(), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes each named static back to its initial value. The PlayerManager singleton is kept and
     * only its context and playService fields are cleared, while ClickCounter gets a new instance
     * from its declared no-argument constructor. Collections are replaced by new empty ones. A
     * missing class or field stops onCreate with IllegalStateException, so a rename in the app
     * breaks every test at start.
     */
    private static void freshProcess() {
        try {
            Class<?> holder = Class.forName("play.music.enjoy.lzd.player.utils.PlayerManager$InstanceHolder");
            Object manager = field(holder, "instance").get(null);
            field(manager.getClass(), "context").set(manager, null);
            field(manager.getClass(), "playService").set(manager, null);
            set("play.music.enjoy.lzd.player.utils.PlayerManager", "musicBeanDao", null);
            set("play.music.enjoy.lzd.player.services.PlayService", "playlist", new ArrayList<>());
            set("play.music.enjoy.lzd.player.services.PlayService", "newPlaylist", true);
            set("play.music.enjoy.lzd.player.services.PlayService", "loading", false);
            Constructor<?> counter = Class.forName("play.music.enjoy.lzd.player.playback.ClickCounter").getDeclaredConstructor();
            counter.setAccessible(true);
            set("play.music.enjoy.lzd.player.playback.ClickCounter", "instance", counter.newInstance());
            set("play.music.enjoy.lzd.player.gg.database.OrmDBHelper", "helper", null);
            set("play.music.enjoy.lzd.player.ads.display.net.LocationFetcher", "instance", null);
            set("play.music.enjoy.lzd.player.ads.display.net.InfoSyncManager", "instance", null);
            set("play.music.enjoy.lzd.player.ads.display.net.TimeSyncManager", "instance", null);
            set("play.music.enjoy.lzd.player.ads.core.util.AdManager", "instance", null);
            set("play.music.enjoy.lzd.player.lockmodle.LockStateMonitor", "instance", null);
            set("play.music.enjoy.lzd.player.activitys.LockScreenActivity", "instance", null);
            set("play.music.enjoy.lzd.player.activitys.LockScreenActivity", "enabled", true);
            set("play.music.enjoy.lzd.player.activitys.StartUpActivity", "needsChanelInit", true);
            set("play.music.enjoy.lzd.player.utils.SystemUtils", "isFirstUpdate", true);
            set("play.music.enjoy.lzd.player.utils.SystemUtils", "receiverRegistered", false);
            set("play.music.enjoy.lzd.player.ads.AdCacheService", "adSlots", new SparseArray<>());
            set("play.music.enjoy.lzd.player.ads.AdCacheService", "slotCaches", new SparseArray<>());
            set("play.music.enjoy.lzd.player.fragments.TrendingFragment", "itemCache", new SparseArray<>());
            set("play.music.enjoy.player.ads.StratLoader", "launchCount", 0);
            set("play.music.enjoy.player.ads.StratLoader", "cachedManager", null);
            set("play.music.enjoy.lzd.player.common.c.CommonUtils", "storedClientIds", null);
            set("play.music.enjoy.lzd.player.common.c.CommonUtils", "cachedClientIds", null);
            set("play.music.enjoy.lzd.player.adapter.DeleteChannelAdapter", "channelsChanged", false);
            set("play.music.enjoy.player.ads.StratLoader", "enabled", true);
            set("play.music.enjoy.player.ads.StratLoader", "skipNextResumeAd", false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String name, Object value) throws ReflectiveOperationException {
        field(Class.forName(className), name).set(null, value);
    }

    /**
     * getDeclaredField looks only in type itself, not its superclasses, and setAccessible opens
     * private fields. set passes a null receiver, so it works only for static fields.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
