package play.music.enjoy.lzd.player.common.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import play.music.enjoy.lzd.player.common.c.CommonUtils;

/**
 * Reads the location lookup's answer that LocationFetcher stores as "location_info" in the
 * "config" preferences.
 */
public class LocationInfo {
    private final Context context;

    public LocationInfo(Context context) {
        this.context = context;
    }

    /**
     * The "country" of the stored answer; "" when nothing (or no JSON) is stored.
     */
    public String getCountry() {
        String info = (String) CommonUtils.getPreference(context, "config", "location_info", String.class, "");
        try {
            return new JSONObject(info).optString("country", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
