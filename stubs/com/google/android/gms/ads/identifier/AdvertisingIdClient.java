/*
 * Stand-in for Play services' advertising id (a device service): the called members only. As on
 * a device without Play services, it has no id and throws, unless a test's own call sets one.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    private static String deviceId;

    /** Test hook of the stand-in: the id that Play services give, or null for none. */
    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Allows main-thread calls; Play services' client throws there.
        if (deviceId == null) throw new IOException("Google Play services are not available");
        return new Info(deviceId);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
