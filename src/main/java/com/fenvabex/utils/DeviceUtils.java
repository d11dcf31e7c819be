package com.fenvabex.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceUtils {
    /**
     * Google Play's advertising id; throws when Play services can't give one. Runs off the main
     * thread only.
     */
    public static String getDeviceIdByGooglePlay(Context context) throws Exception {
        // Blocks on Play services, hence it must run off the main thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
