/* Stand-in for Google Mobile Ads' RewardItem: the called members only. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
