/*
 * syncTime runs the exchange on a new thread and returns at once, and getServerHour reads the
 * latest stored hour from any thread. The hour is 0 until a sync succeeds, and a failed sync keeps
 * the previous value.
 */
package play.music.enjoy.lzd.player.ads.display.net;

import android.content.Context;

import org.json.JSONObject;

import play.music.enjoy.lzd.player.ads.AdServerClient;
import play.music.enjoy.lzd.player.ads.core.util.DeviceAdInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;

/**
 * Sends the client time to the server and keeps an hour value
 * derived from the server's answer plus the local timezone offset.
 */
public class TimeSyncManager {
	private Context appContext;
	/**
	 * volatile, so callers on other threads see the value the sync thread writes.
	 */
	private volatile int serverHour = 0;
	private static TimeSyncManager instance = null;

	private TimeSyncManager(Context cxt) {
		appContext = cxt.getApplicationContext();
	}

	public synchronized static TimeSyncManager getInstance(Context cxt) {
		if (instance == null) {
			instance = new TimeSyncManager(cxt);
		}
		return instance;
	}
	
	public void syncTime() {
		if (DeviceAdInfo.isNetworkAvailable()) {
			Thread t = new Thread() {
		    	public void run() {
		    		try {
		    			JSONObject jsonObj = new JSONObject();
		    			
		    			long currentTime = System.currentTimeMillis();
		    			// The request carries the local clock in milliseconds under tim.
		    			jsonObj.put("tim", currentTime);
		    			String btRequestUrl =
		    					CommonUtils.applyServer(appContext, "http://api.appserver.example/v1/service/getTime?avc=1");
		    			
		    			String response = AdServerClient.postJson(appContext, btRequestUrl, jsonObj.toString());
		    		    if (response != null) {
		    			    JSONObject obj = new JSONObject(response);
		    			    // A reply without a time field leaves the hour unchanged.
		    			    if (obj.has("time")) {
		    				    int hour = CommonUtils.getHourOfDay(obj.getInt("time"));
		    				    // The sum is stored as is: an hour of 22 with an offset of 3 gives
		    				    // 25, and a negative offset can give a value below 0.
		    				    serverHour = hour + CommonUtils.getTimezoneOffsetHours();
		    			    }
		    		    }
		    		} catch (Exception e) {
		    		}
		    	}
		    };
		    t.start();
		}
	}

	public int getServerHour() {
		return serverHour;
	}

}
