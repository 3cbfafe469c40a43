/*
 * Supplies an advertising ID and a network-availability check for ad code. getAdId returns the
 * value cached in memory if it has one. Otherwise it starts an AdIdTask to refresh the cache in
 * the background and, in the meantime, answers from the GAID stored in preferences.
 */
package play.music.enjoy.lzd.player.ads.core.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import play.music.enjoy.lzd.player.ads.AppContextHolder;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

/**
 * Device Ad 信息类（主要用于获取GAID）
 *
 */
public class DeviceAdInfo {

    /**
     * Filled from preferences, from the task's GAID, or from ANDROID_ID when the task returns an
     * empty result.
     */
    private static String cachedAdId = null;

    public  static  String getAdId(final Context context){
        String adId = "none";
        // PrefsHelper.isEmpty also treats the text "null" as empty, so a cached "null" triggers a
        // fresh lookup.
        if (!PrefsHelper.isEmpty(cachedAdId)){
            adId = cachedAdId;
        } else {
            new AdIdTask(context) {
                @Override
                protected void onPostExecute(Object o) {
                    onIdResult((String )o);
                }
                // An empty lookup result falls back to ANDROID_ID, which is cached only in memory.
                // A real GAID is also saved, so it survives a restart through getGaid.
                protected void onIdResult(String id){
                    if (PrefsHelper.isEmpty(id)){
                        cachedAdId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                    } else {
                        cachedAdId = id;
                        PrefsHelper.setGaid(context,cachedAdId);
                    }
                }
            }.execute(new Void[0]);

            // onPostExecute runs later on the main thread, so this call's result comes only from
            // the saved GAID. With nothing saved, the caller gets "none".
            cachedAdId =  PrefsHelper.getGaid(context);
            if (!PrefsHelper.isEmpty(cachedAdId)){
                adId = cachedAdId;
            }
        }

        return  adId;
    }

    /**
     * Both permissions have to be held before the connectivity check is tried. Missing either one,
     * an absent service, no active network, or any exception all give false.
     */
    public static boolean isNetworkAvailable() {
        boolean networkAvailable = false;
        if (!CommonUtils.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE) ){
            networkAvailable = false;
        }
        else if (!CommonUtils.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)){
            networkAvailable=  false;
        }else{
            try{
                ConnectivityManager cm = (ConnectivityManager) AppContextHolder.appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null && cm.getActiveNetworkInfo() != null) {
                    networkAvailable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return networkAvailable;
    }

}
