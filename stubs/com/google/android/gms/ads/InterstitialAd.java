/*
 * Stand-in for Google Mobile Ads' interstitial: the called members only. Loads fill on the main
 * looper (see MobileAds); a shown ad opens at once and closes MobileAds.AD_SHOWN_MS later.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener = new AdListener() { };
    private boolean loading, loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * An unset ad unit id is not checked; Google's loadAd throws.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        MobileAds.load(() -> {
            loading = false;
            loaded = true;
            adListener.onAdLoaded();
        }, code -> {
            loading = false;
            adListener.onAdFailedToLoad(code);
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        adListener.onAdOpened();
        MobileAds.post(() -> adListener.onAdClosed(), MobileAds.AD_SHOWN_MS);
    }
}
