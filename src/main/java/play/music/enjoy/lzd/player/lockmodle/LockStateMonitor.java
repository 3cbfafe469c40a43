/*
 * Singleton tied to the support service that listens for screen, power, call and flip-cover
 * broadcasts and decides when to show LockScreenActivity. On screen-on or power-connected it
 * reloads the saved lock config: mode 0 does nothing, mode 1 shows the lock screen only inside a
 * start/end hour window checked against TimeSyncManager's server hour, and any other mode shows it
 * only when the boost_charging preference is set. Power-connected also needs a home app in the
 * foreground. Call states turn the lock screen off and back on, and a closed cover or ringing call
 * sends a finish broadcast through the service.
 */
package play.music.enjoy.lzd.player.lockmodle;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.activitys.LockScreenActivity;
import play.music.enjoy.lzd.player.common.FreeMusicSupportService;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.ads.AdConfig;
import play.music.enjoy.lzd.player.ads.display.net.TimeSyncManager;

public class LockStateMonitor {

    /**
     * Held statically until release; getInstance builds it from the first service passed.
     */
    private static LockStateMonitor instance = null;
    private FreeMusicSupportService service;
    /**
     * Written by the cover broadcasts; starts true so the cover counts as open until a cover event
     * says otherwise.
     */
    private boolean coverOpen = true;
    /**
     * Set by CallStateListener: true while ringing or offhook, false when idle.
     */
    private boolean inCall = false;
    /**
     * Follows screen-on and screen-off broadcasts; starts true.
     */
    private boolean screenOn = true;
    /**
     * Package names of the activities that answer the home intent; reloaded on each
     * power-connected event before isHomeForeground compares against it.
     */
    private List homePackages;

    /**
     * Kept as a final field so release unregisters the very object the constructor registered.
     */
    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver();
    private TelephonyManager telephonyManager;
    /**
     * Kept as a field so release can pass the same listener with LISTEN_NONE to stop its
     * callbacks.
     */
    PhoneStateListener phoneListener = new CallStateListener();

    /**
     * Handles the actions in the constructor's filter one by one; actions with no branch here,
     * such as power disconnected and boot completed, are received but have no effect.
     */
    class ScreenStateReceiver extends BroadcastReceiver {

        private final String tag = ScreenStateReceiver.class.getSimpleName();

        public void onReceive(final Context context, Intent intent) {

            final String action = intent.getAction();

            // An outgoing call turns the lock screen off; the phone-state branch turns it back on
            // once the call state returns to idle.
            if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
                //如果播出去电

                LockScreenActivity.setEnabled(false);
            }else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                //取得电话服务
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                //回调状态
                switch (telephonyManager.getCallState()){
                    // Idle means no call is active, so the lock screen is allowed again; offhook
                    // and ringing both turn it off.
                    case TelephonyManager.CALL_STATE_IDLE:
                        LockScreenActivity.setEnabled(true);
                        break ;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //摘机（拨号或通话中）
                        LockScreenActivity.setEnabled(false);
                        break ;
                    case TelephonyManager.CALL_STATE_RINGING:
                        //来电
                        LockScreenActivity.setEnabled(false);
                        break ;
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {

                screenOn = true;

                // The lock config is reloaded on every event, so changed settings apply at the
                // next screen-on without restarting the service.
                final AdConfig lockState = CommonUtils.loadLockState(context);

                // The mode: 0 is off, 1 is the time-window lock, and any
                // other value locks only when boost_charging is set.
                switch (lockState.mode){
                    case 0://不使用锁屏
                        break;
                    case 1://正常使用
                        // Mode 1 enables the keyguard before the window check, whether or not the
                        // lock screen is then shown.
                        CommonUtils.setKeyguardEnabled(context, true);
                        // Equal start and end hours form no window, so nothing is
                        // shown.
                        if (CommonUtils.isLockScreenEnabled(context) &&
                                //开始与结束时间不同才构成时段
                                lockState.startHour != lockState.endHour) {

                            //校准时间
                            TimeSyncManager.getInstance(context).syncTime();
                            // Posted with zero delay, so the hour is read in a later message on
                            // this thread after onReceive returns rather than inside it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    int currentHours = TimeSyncManager.getInstance(context).getServerHour();
                                    // Same-day window with both ends inclusive: start 8 and end 22
                                    // shows the lock screen at hours 8 through 22 and not at 23.
                                    if (lockState.endHour >= lockState.startHour) {//开始时间不大于结束时间
                                        if (currentHours >= lockState.startHour && currentHours <= lockState.endHour){
                                            LockScreenActivity.show(context, action);
                                        }
                                    }else {//时段跨越午夜
                                        // Window that wraps past midnight: start 22 and end 6
                                        // shows at 22, 23 and 0 through 6, while at 12 neither
                                        // side matches.
                                        if((currentHours >= lockState.startHour && currentHours <= 24) ||
                                                (currentHours >= 0 && currentHours <= lockState.endHour)){
                                            LockScreenActivity.show(context, action);
                                        }
                                    }
                                }
                            }, 0);
                        }
                        break;
                    default://仅充电
                        // boost_charging in the config preferences sets both the keyguard state
                        // and whether the lock screen is shown; it reads as false when unset.
                        boolean boostCharging = (Boolean) CommonUtils.getPreference(context, "config", "boost_charging", Boolean.class, false);
                        CommonUtils.setKeyguardEnabled(context, boostCharging);
                        if (boostCharging) {
                            // Unlike mode 1 this path checks no time window, and a failure in show
                            // is printed instead of thrown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LockScreenActivity.show(context, action);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 0);
                        }
                        break;
                }

            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {//如果充电
                // Same mode handling as screen-on, but showing also needs a home app in the
                // foreground, so plugging in while another app is open shows nothing.
                final AdConfig lockState = CommonUtils.loadLockState(context);

                switch (lockState.mode){
                    case 0://不使用锁屏
                        break;
                    case 1://正常使用
                        CommonUtils.setKeyguardEnabled(context, true);
                        // Reloaded here so a launcher installed after the monitor was created is
                        // also recognised.
                        homePackages = loadHomePackages();
                        if (isHomeForeground() &&
                                CommonUtils.isLockScreenEnabled(context) &&
                                //开始与结束时间不同才构成时段
                                lockState.startHour != lockState.endHour) {
                            // Same inclusive window check as the screen-on branch, run after the
                            // time sync request.
                            TimeSyncManager.getInstance(context).syncTime();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int currentHours= TimeSyncManager.getInstance(context).getServerHour();

                                    if(lockState.endHour>=lockState.startHour){//开始时间不大于结束时间

                                        if(currentHours >= lockState.startHour && currentHours <= lockState.endHour){
                                            LockScreenActivity.show(context, action);
                                        }

                                    }else {//时段跨越午夜

                                        if((currentHours >=lockState.startHour && currentHours <=24)
                                                || (currentHours >=0 && currentHours <=lockState.endHour)){
                                            LockScreenActivity.show(context, action);
                                        }
                                    }

                                }
                            }, 0);
                        }
                        break;
                    default://仅充电
                        boolean boostCharging = (Boolean) CommonUtils.getPreference(context, "config", "boost_charging", Boolean.class, false);
                        CommonUtils.setKeyguardEnabled(context, boostCharging);
                        homePackages = loadHomePackages();
                        // Both must hold: with boost_charging true but another app in front,
                        // nothing is shown.
                        if (isHomeForeground() && boostCharging) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LockScreenActivity.show(context, action);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 0);
                        }
                        break;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen-off only records the state; nothing is shown or hidden.
                screenOn = false;
            } else if (action.equals("com.samsung.cover.OPEN")) {
                // Cover broadcasts carrying a boolean: a missing coverOpen extra reads as false,
                // so it is treated as closed and the finish broadcast is sent through the service.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    service.sendBroadcast(new Intent("com.deep.clean.lite.action_finish_quick_charging"));
                }
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    service.sendBroadcast(new Intent("com.deep.clean.lite.action_finish_quick_charging"));
                }
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    service.sendBroadcast(new Intent("com.deep.clean.lite.action_finish_quick_charging"));
                }
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                // This cover event carries an int instead: 0 means open and any other value
                // closed, and a missing extra defaults to 0, so it counts as open.
                coverOpen = 0 == intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                if (!coverOpen) {
                    service.sendBroadcast(new Intent("com.deep.clean.lite.action_finish_quick_charging"));
                }
            }

        }

    }

    /**
     * Registered with TelephonyManager in the constructor, so call state is tracked here as well
     * as through the phone-state broadcast.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int callState, String incomingNumber) {
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    // An incoming call also sends the finish broadcast; offhook only marks the
                    // call as active.
                    service.sendBroadcast(new Intent("com.deep.clean.lite.action_finish_quick_charging"));
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    inCall = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registration happens here, so creating the instance starts listening at once; the receiver
     * and listener stay active until release removes them.
     */
    private LockStateMonitor(FreeMusicSupportService service) {
        this.service = service;
        this.coverOpen = true;
        this.inCall = false;
        this.screenOn = true;

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        filter.addAction("com.samsung.cover.OPEN");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("com.samsung.ssrm.COVER_OPEN");
        filter.addAction("com.huawei.android.cover.STATE");
        filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        // For ordered broadcasts this receiver is called after receivers with a higher priority.
        filter.setPriority(-1000);
        this.service.registerReceiver(screenReceiver, filter);

        telephonyManager = (TelephonyManager) this.service
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Call state arrives both through this listener and through the phone-state broadcast
        // handled in onReceive.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        homePackages = loadHomePackages();

    }

    /**
     * Only the first service passed is kept; later calls return the existing instance and ignore
     * the argument, until release drops it.
     */
    public static LockStateMonitor getInstance(FreeMusicSupportService service) {
        if (instance != null) {
            return instance;
        } else {
            instance = new LockStateMonitor(service);
            return instance;
        }
    }

    /**
     * Unregisters the receiver and the call-state listener and drops the instance, so a service
     * created later gets a monitor of its own. Called when the service is destroyed.
     */
    public static void release() {
        if (instance != null) {
            instance.service.unregisterReceiver(instance.screenReceiver);
            instance.telephonyManager.listen(instance.phoneListener, PhoneStateListener.LISTEN_NONE);
            instance = null;
        }
    }

    /**
     * Collects the package of every activity resolving the home intent with MATCH_DEFAULT_ONLY; a
     * package with several home activities appears more than once, and none found gives an empty
     * list.
     */
    private List loadHomePackages() {
        List homeApps = new ArrayList<>();
        PackageManager packageManager = service.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (Object aResolveInfo : resolveInfo) {
            ResolveInfo ri = (ResolveInfo) aResolveInfo;
            homeApps.add(ri.activityInfo.packageName);
        }
        return homeApps;
    }

    /**
     * Compares the foreground package with homePackages; returns false when the service is null or
     * the system reports no processes or tasks.
     */
    public boolean isHomeForeground() {
        boolean isHome = false;
        if (service != null) {

            // On API 20 and later the first entry of getRunningAppProcesses is taken as the
            // foreground app, and its process name is compared with the home package names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

                ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

                if ((runningAppProcesses == null) || (runningAppProcesses.size() == 0))
                    return false;

                isHome = homePackages.contains(runningAppProcesses.get(0).processName);
            } else {
                // Before API 20, getRunningTasks(1) gives the top task, and the package of its top
                // activity is compared.
                ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                if ((tasks == null) || (tasks.size() == 0))
                    return false;

                String currentPackage = tasks.get(0).topActivity.getPackageName();
                isHome = homePackages.contains(currentPackage);

            }
        }
        return isHome;
    }

}
