/*
 * Exchanges ad settings with a configuration server. buildRequestJson gathers app, device,
 * location, ad-count and user-flag values into a JSON body. postJson sends a body by HTTP POST and
 * returns the reply text only on status 200. parseConfigResponse writes a reply's settings into
 * AdPrefs and the Strat table. The public static strings are the JSON keys for both directions.
 * Some keys, such as lte, ifba, dtsk and itt, are written into requests and also read back from
 * replies. Building a request also calls AdPrefs.resetAdShowCounts after it has read show counts 2
 * and 3.
 */
package play.music.enjoy.lzd.player.ads;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import play.music.enjoy.lzd.player.ads.local.store.AdPrefs;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.common.c.DeviceUtils;
import play.music.enjoy.lzd.player.gg.database.OrmDBHelper;
import play.music.enjoy.lzd.player.gg.database.Strat;

public class AdServerClient {
    /**
     * These keys are static and not final, so request building and reply parsing use whatever
     * values they hold at call time.
     */
    public static String appPackageName = "apn";         //包名
    public static String appVersionCode = "avc";         //版本号
    public static String appVersionName = "avn";         //版本名
    public static String clientId = "cid";               //渠道号
    /**
     * fcount and acount carry AdPrefs.getAdShowCount(2) and getAdShowCount(3).
     */
    public static String frequencyCount = "fcount";
    public static String adCount = "acount";
    /**
     * itt is sent as the stored server time and is read back from a reply, where it is saved only
     * while the stored value is still 0.
     */
    public static String installTime = "itt";            //安装时间戳
    /**
     * inur is derived from itt: a stored time of 0 sends true, and any other value sends false.
     */
    public static String isNewUser = "inur";             //是否是新用户
    /**
     * repe carries the isOld argument exactly as given.
     */
    public static String repeatFlag = "repe";
    public static String androidId = "aid";
    public static String country = "country";            //国家
    /**
     * lte, ifba and dtsk are sent as the local user flags and are read back from replies as the
     * mode of the lock, float and shortcut config groups.
     */
    public static String lteFlag = "lte";
    public static String isFloatEnabled = "ifba";
    public static String desktopShortcut = "dtsk";
    public static String model = "ml";               //手机型号
    public static String noReview = "nurevie";

    //响应的kv对
    public static String rlt = "rlt";
    public static String msg = "msg";
    /**
     * A reply is used only if its text contains this key and its code value is 10000.
     */
    public static String code = "code";
    /**
     * The data value is taken as text and parsed again as its own JSON object.
     */
    public static String data = "data";
    /**
     * lst and let, rte with rst and ret, and the start/end pairs below give startHour and endHour
     * for each config group; the key that opens each group gives its mode.
     */
    public static String lst = "lst";
    public static String let = "let";
    public static String rte = "rte";
    public static String rst = "rst";
    public static String ret = "ret";
    public static String isFbAdAdEnabled = "ifbaad";
    public static String floatStart = "fbas";
    public static String floatEnd = "fbae";
    public static String isNotifyBarEnabled = "inba";
    public static String notifyBarStart = "nbas";
    public static String notifyBarEnd = "nbae";
    public static String dtkStart = "dtkst";
    public static String dtkEnd = "dtket";
    public static String ulk = "ulk";
    public static String ulkStart = "ulks";
    public static String ulkEnd = "ulke";
    public static String inUnAd = "inuna";
    public static String inUnAdStart = "inunas";
    public static String inUnAdEnd = "inunae";
    public static String interstitialEsc = "intesc";
    public static String interstitialEscStart = "intescs";
    public static String interstitialEscEnd = "intesce";
    /**
     * cl holds the strategy list; each element is a JSON object, or a string holding one, with the
     * keys ai, po, ty, pa and pr.
     */
    public static String cl = "cl";
    public static String appIdKey = "ai";                 //appId
    public static String po = "po";
    public static String ty = "ty";                       //type
    public static String pa = "pa";
    public static String pr = "pr";
    /**
     * it holds per-slot entries keyed by po; ti, cz and cacti inside an entry are each stored only
     * when po is also present.
     */
    public static String it = "it";
    public static String ti = "ti";
    public static String cz = "cz";
    public static String cacti = "cacti";
    /**
     * cac, lgot and snm are single top-level values inside data, each stored only when present.
     */
    public static String cac ="cac";
    public static String lgot ="lgot";
    public static String snm ="snm";

    /**
     * 构造请求Json
     * @param context
     * @param isOld
     * @return
     */
    public static String buildRequestJson(Context context , String isOld) {
        // If any step throws, the keys already put are still returned and the later ones are
        // missing, e.g. a failure while reading the country leaves out country, both counts, itt,
        // inur and the three flags.
        JSONObject jo = new JSONObject();
        try {
            jo.put(appPackageName , CommonUtils.getAppPackageName());         //包名
            jo.put(appVersionCode , CommonUtils.getVersionCode());            //版本号
            jo.put(appVersionName , CommonUtils.getVersionName());            //版本名
            jo.put(clientId ,       CommonUtils.getUmengChannel());           //渠道号
            jo.put(repeatFlag ,     isOld);
            jo.put(model ,          Build.MODEL);                             //手机型号
            jo.put(androidId ,      DeviceUtils.getAndroidId());
            LocationInfo info = new LocationInfo(context);
            jo.put(country ,        info.getCountry());                       //国家

            // Both counts are read before the reset on the next line, so the request carries the
            // values as they stood when it was built.
            jo.put(frequencyCount ,     AdPrefs.getAdShowCount(2));
            jo.put(adCount ,            AdPrefs.getAdShowCount(3));
            AdPrefs.resetAdShowCounts();                                                            //重置广告状态

            Long serviceTimestamp = AdPrefs.getInitServerTime(context);
            jo.put(installTime ,    serviceTimestamp);                        //安装时间戳
            // The new-user flag follows the stored time, e.g. 0 gives inur true and 1500 gives
            // false.
            if (serviceTimestamp == 0l) {
                jo.put(isNewUser ,  true);                                    //是否是新用户
            } else {
                jo.put(isNewUser ,  false);                                   //是否是新用户
            }

            // The three user flags go under the same keys that parseConfigResponse reads back as
            // group modes.
            jo.put(lteFlag ,                    AdPrefs.isUserLocked(context));
            jo.put(isFloatEnabled ,             AdPrefs.isUserFloatEnabled(context));
            jo.put(desktopShortcut ,  AdPrefs.isUserShortcutEnabled(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 发起服务器请求
     * @param context
     * @param path
     * @param json
     * @return
     */
    public static String postJson(Context context  ,  String path , String json) {
        // Returns null unless a reply arrives with status 200; any exception inside the try,
        // including network errors, is printed and also gives null.
        String retString = null;
        // path must be a full URL; HttpPost parses it here, outside the try, so a malformed one
        // throws to the caller.
        HttpPost httpPost = new HttpPost(path);
        try {
            // The body uses the StringEntity defaults: a plain-text content type and ISO-8859-1
            // encoding.
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);

            // A new client is created for each call.
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpResponse response = defaultHttpClient.execute(httpPost);

            Log.e("responseCode" ,  "" + response.getStatusLine().getStatusCode());

            if( response.getStatusLine().getStatusCode()==200){
                // EntityUtils.toString reads the whole body using the entity's declared charset,
                // or ISO-8859-1 when none is declared.
                String strResult = EntityUtils.toString(response.getEntity());
                Log.e("responseCode" ,  strResult);
                retString = strResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * 处理广告回复结果
     * @param context
     * @param response
     */
    public static void parseConfigResponse(Context context  , String response) {
        // Any exception is printed and ends the method, but settings stored before it stay stored,
        // e.g. a bad cl element leaves all eight config groups written, the Strat table cleared
        // and only the elements before it inserted.
        try {
            // The contains check is a plain text search for the word code; a null reply, or one
            // without that text, stores nothing.
            if (response != null && response.contains(AdServerClient.code)) {
                JSONObject jo = new JSONObject(response);
                AdConfig adConfig = null;
                if (jo != null) {
                    // optInt gives 0 for a missing or non-numeric code, so only an explicit 10000
                    // goes on.
                    if (jo.optInt(AdServerClient.code) == 10000) {
                        //解析请求字段
                        String dataString = jo.getString(AdServerClient.data);
                        if (dataString != null) {
                            JSONObject dataJson = new JSONObject(dataString);
                            if (dataJson != null) {

                                // Each of the eight groups below maps three keys to mode,
                                // startHour and endHour, then stores the five-field string.
                                // weight and enabled stay at 1. A missing key keeps its default,
                                // e.g. only "lte":5 stores "5,0,24,1,1".
                                adConfig = new AdConfig();
                                if (dataJson.has(AdServerClient.lteFlag)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.lteFlag);
                                }
                                if (dataJson.has(AdServerClient.lst)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.lst);
                                }
                                if (dataJson.has(AdServerClient.let)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.let);
                                }
                                // The first group's string goes to setRemoteLockState, e.g. lte 2,
                                // lst 8, let 20 gives "2,8,20,1,1".
                                AdPrefs.setRemoteLockState(context, adConfig.toConfigString());

                                // Each reset restores all five defaults, so a value from one group
                                // never carries into the next.
                                adConfig.resetDefaults();
                                if (dataJson.has(AdServerClient.rte)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.rte);
                                }
                                if (dataJson.has(AdServerClient.rst)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.rst);
                                }
                                if (dataJson.has(AdServerClient.ret)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.ret);
                                }
                                AdPrefs.setRemoteGpRateState(context, adConfig.toConfigString());

                                // Float group: ifba sets mode, fbas and fbae set the hours, and
                                // the string goes to setRemoteFloatState.
                                adConfig.resetDefaults();
                                if (dataJson.has(AdServerClient.isFloatEnabled)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.isFloatEnabled);
                                }
                                if (dataJson.has(AdServerClient.floatStart)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.floatStart);
                                }
                                if (dataJson.has(AdServerClient.floatEnd)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.floatEnd);
                                }
                                AdPrefs.setRemoteFloatState(context, adConfig.toConfigString());

                                adConfig.resetDefaults();
                                if (dataJson.has(AdServerClient.isNotifyBarEnabled)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.isNotifyBarEnabled);
                                }
                                if (dataJson.has(AdServerClient.notifyBarStart)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.notifyBarStart);
                                }
                                if (dataJson.has(AdServerClient.notifyBarEnd)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.notifyBarEnd);
                                }
                                AdPrefs.setRemoteNotifyBarState(context, adConfig.toConfigString());

                                adConfig.resetDefaults();
                                // Shortcut group: dtsk, dtkst and dtket set the fields, and the
                                // string goes to setRemoteShortcutState.
                                if (dataJson.has(AdServerClient.desktopShortcut)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.desktopShortcut);
                                }
                                if (dataJson.has(AdServerClient.dtkStart)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.dtkStart);
                                }
                                if (dataJson.has(AdServerClient.dtkEnd)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.dtkEnd);
                                }
                                AdPrefs.setRemoteShortcutState(context, adConfig.toConfigString());

                                adConfig.resetDefaults();
                                if (dataJson.has(AdServerClient.ulk)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.ulk);
                                }
                                if (dataJson.has(AdServerClient.ulkStart)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.ulkStart);
                                }
                                if (dataJson.has(AdServerClient.ulkEnd)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.ulkEnd);
                                }
                                AdPrefs.setRemoteUnlockState(context, adConfig.toConfigString());

                                adConfig.resetDefaults();
                                // The inuna group is stored through setRemoteApkCleanState, and
                                // the intesc group after it through setRemoteInterstitialState.
                                if (dataJson.has(AdServerClient.inUnAd)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.inUnAd);
                                }
                                if (dataJson.has(AdServerClient.inUnAdStart)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.inUnAdStart);
                                }
                                if (dataJson.has(AdServerClient.inUnAdEnd)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.inUnAdEnd);
                                }
                                AdPrefs.setRemoteApkCleanState(context, adConfig.toConfigString());

                                adConfig.resetDefaults();
                                if (dataJson.has(AdServerClient.interstitialEsc)) {
                                    adConfig.mode = dataJson.optInt(AdServerClient.interstitialEsc);
                                }
                                if (dataJson.has(AdServerClient.interstitialEscStart)) {
                                    adConfig.startHour = dataJson.optInt(AdServerClient.interstitialEscStart);
                                }
                                if (dataJson.has(AdServerClient.interstitialEscEnd)) {
                                    adConfig.endHour = dataJson.optInt(AdServerClient.interstitialEscEnd);
                                }
                                AdPrefs.setRemoteInterstitialState(context, adConfig.toConfigString());

                                if (dataJson.has(AdServerClient.cl)) {
                                    JSONArray stratArray = dataJson.getJSONArray(AdServerClient.cl);
                                    // The table is cleared only when cl has at least one element;
                                    // an empty cl keeps the stored strategies, and the loop then
                                    // inserts nothing.
                                    if (stratArray != null && stratArray.length() > 0) {
                                        OrmDBHelper.getHelper().getStratDao().delTabStrat();//如果请求成功，此时有请求数据，则清空数据库
                                    }

                                    for (int k = 0; k < stratArray.length(); k++) {
                                        // Each element is read with getString and parsed again, so
                                        // it may be an object or a string holding one.
                                        JSONObject entry = new JSONObject(stratArray.getString(k));
                                        // Missing keys keep the Strat field defaults. The key
                                        // joins index, compant and type as decimal text with no
                                        // separator, e.g. po 3, pa 12, ty 1 gives "3121".
                                        Strat strat = new Strat();
                                        if (entry.has(AdServerClient.appIdKey)) {
                                            strat.id = entry.optString(AdServerClient.appIdKey);
                                        }
                                        if (entry.has(AdServerClient.po)) {
                                            strat.index = entry.optInt(AdServerClient.po);
                                        }
                                        if (entry.has(AdServerClient.ty)) {
                                            strat.type = entry.optInt(AdServerClient.ty);
                                        }
                                        if (entry.has(AdServerClient.pa)) {
                                            strat.compant = entry.optInt(AdServerClient.pa);
                                        }
                                        if (entry.has(AdServerClient.pr)) {
                                            strat.level = entry.optInt(AdServerClient.pr);
                                        }
                                        //key 由 index+compant+type 拼接
                                        strat.key = "" + strat.index + strat.compant + strat.type;
                                        //存入DB
                                        OrmDBHelper.getHelper().getStratDao().insert(strat);
                                    }

                                }
                                if (dataJson.has(AdServerClient.it)) {
                                    // Each entry's settings are stored against its po value; ti,
                                    // cz and cacti are checked one by one, so an entry may set any
                                    // subset.
                                    JSONArray slotSettings = dataJson.getJSONArray(AdServerClient.it);
                                    for (int k = 0; k < slotSettings.length(); k++) {
                                        JSONObject entry = new JSONObject(slotSettings.getString(k));
                                        if (entry.has(AdServerClient.ti)
                                                && entry.has(AdServerClient.po)) {
                                            // ti uses optInt, so a non-numeric value is stored as
                                            // 0.
                                            AdPrefs.setAdRequestInterval(context,
                                                    entry.optInt(AdServerClient.po), entry.optInt(AdServerClient.ti));
                                        }
                                        if (entry.has(AdServerClient.cz) && entry.has(AdServerClient.po)) {
                                            // cz uses getInt, so a non-numeric value throws and
                                            // ends parsing, unlike ti above.
                                            AdPrefs.setAdClickZone(context, entry.getInt(AdServerClient.po),
                                                    entry.getInt(AdServerClient.cz));
                                        }
                                        if (entry.has(AdServerClient.cacti) && entry.has(AdServerClient.po)) {
                                            // cacti is read as a long and stored through
                                            // setAdCacheInterval.
                                            AdPrefs.setAdCacheInterval(context,
                                                    entry.getInt(AdServerClient.po), entry.getLong(AdServerClient.cacti));
                                        }
                                    }
                                }
                                // The install time is written only while the stored value is 0;
                                // once a nonzero time is stored, later replies cannot change it.
                                if (AdPrefs.getInitServerTime(context) == 0l && dataJson.has(AdServerClient.installTime)) {
                                    AdPrefs.setInitServerTime(context, dataJson.optLong(AdServerClient.installTime));
                                }
                                if (dataJson.has(AdServerClient.cac)) {
                                     // cac uses optInt, so a non-numeric value is stored as 0.
                                     AdPrefs.setRemoteCacheState(context, dataJson.optInt(AdServerClient.cac));
                                }

                                if (dataJson.has(AdServerClient.lgot)) {
                                    // lgot uses getLong, so a non-numeric value throws and ends
                                    // parsing before snm is read.
                                    AdPrefs.setRemote1002Time(context,dataJson.getLong(AdServerClient.lgot));
                                }

                                if (dataJson.has(AdServerClient.snm)) {
                                    // snm uses optInt, so a non-numeric value is stored as 0.
                                    AdPrefs.setRemoteSnmCount(context,dataJson.optInt(AdServerClient.snm));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
