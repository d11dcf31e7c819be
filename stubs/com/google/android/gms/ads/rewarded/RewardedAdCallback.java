/* Stand-in for Google Mobile Ads' RewardedAdCallback: the called members only. */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdClosed() {
    }
}
