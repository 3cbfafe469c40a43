package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the Google Mobile Ads SDK's advertising-id client, which is not served here: it
 * fails as on a device without Google Play services, so callers fall back to their own id.
 */
public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /**
     * Always throws: there are no Google Play services to ask.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
