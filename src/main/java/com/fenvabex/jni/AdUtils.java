package com.fenvabex.jni;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's interstitial moments reach every registered handler on the main thread.
 */
public class AdUtils {
    /**
     * Copy-on-write, so a handler can be added while showChartboost's loop runs.
     */
    private static final List<JNIAdHandler> listeners = new CopyOnWriteArrayList<>();

    public static void addAdJniListener(JNIAdHandler listener) {
        // Registering the same handler twice still calls it once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * The engine's entry: level is the ordinal of a ChartboostLevel.
     */
    public static void showChartboost(int level) {
        // An ordinal out of range throws on the caller's thread before anything is posted.
        final ChartboostLevel chartboostLevel = ChartboostLevel.values()[level];
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (JNIAdHandler listener : listeners) {
                    listener.showChartboost(chartboostLevel);
                }
            }
        });
    }
}
