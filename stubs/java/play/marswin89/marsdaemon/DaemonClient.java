package play.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the native keep-alive daemon's client, which is not served here: MainApplacation
 * creates it, and it starts nothing.
 */
public class DaemonClient {

    public DaemonClient(Context base, Application application) {
    }
}
