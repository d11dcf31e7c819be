/*
 * Receives the engine's interstitial moments that AdUtils.showChartboost dispatches.
 */
package com.fenvabex.jni;

public interface JNIAdHandler {
    void showChartboost(ChartboostLevel level);
}
