/*
 * Fetches the Google advertising ID on an AsyncTask background thread, and the resulting String
 * reaches onPostExecute as a plain Object.
 */
package play.music.enjoy.lzd.player.ads.core.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 获取广告ID异步任务
 * 
 */
public class AdIdTask extends AsyncTask {

	Context context;

	public AdIdTask(Context context) {
		this.context = context;
	}

	/**
	 * Any Exception or Throwable from the lookup is swallowed, so a failed lookup returns the
	 * empty string instead of an error.
	 */
	protected String fetchAdId(Void... params) {
		String adId = "";

		try {
			adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {

		} catch (Throwable t) {

		}

		return adId;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchAdId((Void[]) params);
	}
}
