/*
 * Starts the ad module. init runs these steps in order: it sets up the Facebook SDK and app-event
 * logging, stores the application context in AppContextHolder, configures Umeng analytics,
 * initializes AdLogger, starts the server info sync in initAdLoader and asks DeviceAdInfo for the
 * ad id. Storing the context comes before the Umeng, logger and sync steps, so they can already
 * read AppContextHolder.appContext. initAdLoader checks whether a country is known. If it is, the
 * sync runs at once. If it is not, it first asks LocationFetcher to refresh and then runs the same
 * sync two seconds later.
 */
package play.music.enjoy.lzd.player.ads;

import android.content.Context;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.analytics.MobclickAgent;

import play.music.enjoy.lzd.player.ads.display.net.InfoSyncManager;
import play.music.enjoy.lzd.player.ads.display.net.LocationFetcher;
import play.music.enjoy.lzd.player.ads.core.util.AdLogger;
import play.music.enjoy.lzd.player.ads.core.util.DeviceAdInfo;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.Constants;

/**
 * 广告模块初始化类
 */
public class AdInitializer {
    /**
     * 初始化广告模块
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        //Facebook初始化
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);

        //保存上下文到AppContextHolder
        AppContextHolder.appContext = context.getApplicationContext();

        //Umeng初始化
        initUmeng(context);

        //广告模块日志初始化
        AdLogger.init(context);

        //广告模块配置初始化
        initAdLoader(context);

        //获取AdId
        DeviceAdInfo.getAdId(context);
    }

    private static void initUmeng(Context context) {
        // Sets the normal scenario type, turns debug logging off, lets the analytics SDK catch
        // uncaught exceptions and turns off its automatic per-activity duration tracking.
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.openActivityDurationTrack(false);
    }

    //绑定服务器
    private static void initAdLoader(Context context) {
        LocationInfo locationInfo = new LocationInfo(context);
        String countryName = locationInfo.getCountry();
        // An empty country chooses the delayed path; any other value syncs straight away.
        if (Constants.isEmptyString(countryName)) {
            LocationFetcher.getInstance(context).refreshLocation();
            //如果之前没有获取到国家,隔两秒再去请求服务器
            final Context finalContext = context;
            // new Handler() binds to the Looper of the calling thread, so init must run on a
            // thread that has one, such as the main thread; the runnable runs there after 2 * 1000
            // = 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The second argument is the simple class name of the application object, the
                    // same value the immediate branch passes.
                    InfoSyncManager.getInstance(finalContext, finalContext.getApplicationContext().getClass().getSimpleName()).syncInfo();
                }
            }, 2 * 1000);
        } else {
            InfoSyncManager.getInstance(context, context.getApplicationContext().getClass().getSimpleName()).syncInfo();
        }
    }
}
