/*
 * Singleton that, when the network is available, fetches a location JSON document on a new thread
 * through HttpTextLoader. It stores the raw text under location_info in the config preferences.
 */
package play.music.enjoy.lzd.player.ads.display.net;

import android.content.Context;

import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.ads.core.util.DeviceAdInfo;

public class LocationFetcher {
	private Context appContext;
	private static LocationFetcher instance = null;

	private LocationFetcher(Context cxt) {
		appContext = cxt.getApplicationContext();
	}

	public synchronized static LocationFetcher getInstance(Context cxt) {
		if (instance == null) {
			instance = new LocationFetcher(cxt);
		}
		return instance;
	}
	
	public void refreshLocation() {
		if (DeviceAdInfo.isNetworkAvailable()) {
			Thread t = new Thread() {
		    	public void run() {
		    		try {
		    			String btRequestUrl = CommonUtils.applyServer(appContext, "http://ipinfo.io/json");
		    			HttpTextLoader loader = new HttpTextLoader(appContext, btRequestUrl, null);
		    			String response = loader.fetchText();
		    			// A null or empty reply means the fetch failed, so the stored value is
		    			// left as it was.
		    			if (response != null && response.length() > 0) {
		    				CommonUtils.putPreference(appContext, "config", "location_info", response);
		    			}
		    		} catch (Exception e) {
		    		}
		    	}
		    };
		    t.start();
		}
	}
}
