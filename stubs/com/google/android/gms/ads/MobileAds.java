/*
 * Stand-in for Google Mobile Ads (an ad service no registry here serves): the called members
 * only. Ads fill on the main looper with no network; a test's own call to failLoads makes every
 * load fail with NO_FILL until it is turned off.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static final int ERROR_CODE_NO_FILL = 3;
    /** How long a stand-in full-screen ad stays up before it closes. */
    public static final long AD_SHOWN_MS = 5000;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean failLoads;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final AdapterStatus status = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public String getDescription() {
                return "stand-in";
            }
        };
        post(() -> listener.onInitializationComplete(
                () -> Collections.singletonMap("com.google.android.gms.ads.MobileAds", status)), 0);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /** Test hook of the stand-in: makes later loads fail (true) or fill (false). */
    public static void failLoads(boolean fail) {
        failLoads = fail;
    }

    /** Answers a load on the main looper: onLoaded when it fills, onFailed with the error code. */
    public static void load(final Runnable onLoaded, final java.util.function.IntConsumer onFailed) {
        // Read at call time, so a later failLoads call leaves loads already posted unchanged.
        final boolean fail = failLoads;
        post(() -> {
            if (fail) onFailed.accept(ERROR_CODE_NO_FILL);
            else onLoaded.run();
        }, 0);
    }

    public static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
