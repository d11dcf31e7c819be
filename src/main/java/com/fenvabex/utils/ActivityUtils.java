package com.fenvabex.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ActivityUtils {
    /**
     * The metrics of the device's screen, in px.
     */
    public static DisplayMetrics getScreenMetrics() {
        // Reads the system resources: the whole device display, unaffected by the app's own
        // configuration.
        return Resources.getSystem().getDisplayMetrics();
    }
}
