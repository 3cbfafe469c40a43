/*
 * fetchText makes a new client through createHttpClient on every call and runs one GET on the
 * stored URL. It returns the body decoded as UTF-8. It returns null for any status other than 200,
 * a missing entity or any exception, so callers only need a null check.
 */
package play.music.enjoy.lzd.player.ads.display.net;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the body of a URL as text with an HTTP GET.
 * The byte array given to the constructor is kept but not sent.
 */
public class HttpTextLoader {
	private byte[] postBody = null;
	private Context context = null;
	private String url;

	public HttpTextLoader(Context context, String url, byte[] postBody) {
		this.context = context;
		this.url = url;
		this.postBody = postBody;
	}

	/**
	 * The connection-pool wait, the connect timeout and the socket-read timeout are each 45000 ms,
	 * and the pool holds at most 2 connections. Only the plain http scheme, on default port 80, is
	 * registered with the connection manager.
	 */
	public static synchronized HttpClient createHttpClient(Context cxt) {
		final BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// With Expect: 100-continue off, a request goes out without waiting for the server's
		// interim reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		
		ConnManagerParams.setTimeout(params, 45000);
        ConnManagerParams.setMaxTotalConnections(params, 2);
		
		HttpConnectionParams.setConnectionTimeout(params, 45000);
        HttpConnectionParams.setSoTimeout(params, 45000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		
		final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

	     
		return new DefaultHttpClient(manager, params);
	}

    public String fetchText() {
        // Create an instance of HttpGet.
        HttpGet get = new HttpGet(url);
        String text = null;
        try {
            HttpClient client = createHttpClient(context);
            HttpResponse rsp = client.execute(get);
            // Any status but 200 leaves text null, the value that callers treat as failure.
            if (rsp.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = rsp.getEntity();
                if (entity != null) {
                    // Buffering reads the whole body into memory before decoding, so the stream is
                    // used up before the connection manager is shut down.
                    BufferedHttpEntity bufHttpEntity
                        = new BufferedHttpEntity(entity);
                    text =
                            EntityUtils.toString(bufHttpEntity, "UTF-8");
                }
            }

            // Shutdown releases this call's own connection manager. It runs only on the normal
            // path; when execute or decoding throws, the request is aborted instead.
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
			e.printStackTrace();
			get.abort();
		}
		return text;
	}

}
