/*
 * Stand-in for Google Mobile Ads' rewarded ad: the called members only. Loads fill on the main
 * looper (see MobileAds); a shown video earns its reward (1 "reward") and closes
 * MobileAds.AD_SHOWN_MS later.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        MobileAds.load(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        }, code -> callback.onRewardedAdFailedToLoad(code));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) return;
        loaded = false;
        // Reward and close fire together; Google's closes only when dismissed.
        MobileAds.post(() -> {
            callback.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return "reward";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
            callback.onRewardedAdClosed();
        }, MobileAds.AD_SHOWN_MS);
    }
}
