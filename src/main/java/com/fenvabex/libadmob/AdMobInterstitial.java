/*
 * Wraps one AdMob interstitial unit. onCreate sets it up without loading it, and loadInterstitial
 * or show starts the load. Each close starts the next load. When the unit id fails the format
 * check, nothing is created, and every method then does nothing or returns false.
 */
package com.fenvabex.libadmob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * One AdMob interstitial unit, loaded again after each close. An invalid unit id leaves it inert.
 */
public class AdMobInterstitial {
    private final Activity mActivity;
    private final boolean isUnity;
    private InterstitialAd mInterstitialAd;

    public AdMobInterstitial(Activity activity, boolean isUnity) {
        mActivity = activity;
        this.isUnity = isUnity;
    }

    public void onCreate(String adUnitId) {
        // A malformed or null id leaves mInterstitialAd null.
        if (!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.D("AdMob Interstitial ID Is Error,Not Load.");
            return;
        }
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogUtils.D("AdMob Interstitial Loaded.");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.D("AdMob Interstitial Failed To Load." + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Only when isUnity is set, the engine hears code 119 on open and code 120 on
                // close, each with value 0 and text "2".
                if (isUnity) WJUtils.call_cpp_back(0, "2", 119);
            }

            @Override
            public void onAdClosed() {
                if (isUnity) WJUtils.call_cpp_back(0, "2", 120);
                // Loads the next ad as soon as this one closes.
                loadInterstitial();
            }
        });
    }

    public void loadInterstitial() {
        // Skips a load while one is already running or an ad is waiting. It also skips when
        // onCreate rejected the id.
        if (mInterstitialAd == null || mInterstitialAd.isLoading() || mInterstitialAd.isLoaded()) return;
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isInterReady() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * Returns true when the interstitial was shown; a failed load is retried here.
     */
    public boolean show() {
        // A not-ready ad starts a load and reports false, so a later call can succeed.
        if (!isInterReady()) {
            loadInterstitial();
            return false;
        }
        mInterstitialAd.show();
        return true;
    }
}
