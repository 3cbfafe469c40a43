package play.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the native keep-alive daemon's client, which is not served here (kept under its
 * obfuscated name, since MainApplacation creates it): it starts nothing.
 */
public class c_2 {

    public c_2(Context base, Application application) {
    }
}
