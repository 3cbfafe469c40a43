/*
 * Process-wide singleton that, when the network is available, starts a thread to post a JSON
 * request built from the stored key to the info endpoint. It then passes the response to
 * AdServerClient for parsing. The first getInstance call fixes the key, and keys passed later are
 * ignored.
 */
package play.music.enjoy.lzd.player.ads.display.net;

import android.content.Context;
import android.content.SharedPreferences;

import play.music.enjoy.lzd.player.ads.AdServerClient;
import play.music.enjoy.lzd.player.ads.core.util.DeviceAdInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

public class InfoSyncManager {
	private Context appContext;
	private String key;
	private static InfoSyncManager instance = null;
	private SharedPreferences prefs;

	private InfoSyncManager(Context cxt, String key) {
		appContext = cxt.getApplicationContext();
		this.key = key;
		prefs = appContext.getSharedPreferences("floating", Context.MODE_PRIVATE);
	}

	public synchronized static InfoSyncManager getInstance(Context cxt, String key) {
		if (instance == null) {
			instance = new InfoSyncManager(cxt, key);
		}
		return instance;
	}
	
	public void syncInfo() {
		// With no network nothing starts and no retry is scheduled.
		if (DeviceAdInfo.isNetworkAvailable()) {
			Thread t = new Thread() {
		    	public void run() {
		    		try {
		    			String btRequestUrl =
		    					CommonUtils.applyServer(appContext, "http://api.appserver.example/v1/service/getInfo?avc=1");
		    			String jsonData =
		    					AdServerClient.buildRequestJson(appContext, key);
		    			String response = AdServerClient.postJson(appContext, btRequestUrl, jsonData);
		    			AdServerClient.parseConfigResponse(appContext, response);
		    		} catch (Exception e) {
		    			// Any failure in building, sending or parsing ends the thread after
		    			// printing the trace.
		    			e.printStackTrace();
		    		}
		    	}
		    };
		    t.start();
		}
	}
}
