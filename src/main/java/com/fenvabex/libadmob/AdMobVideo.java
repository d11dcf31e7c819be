/*
 * Wraps one AdMob rewarded video unit. onCreate checks the id and starts the first load. show
 * plays a loaded video, and each close loads a fresh one. The earned reward goes to the engine as
 * amount and type with REWARD_CALLBACK.
 */
package com.fenvabex.libadmob;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * One AdMob rewarded video unit. The earned reward reaches the engine as call_cpp_back(amount,
 * type, REWARD_CALLBACK); a new video loads after each close.
 */
public class AdMobVideo {
    public static final int REWARD_CALLBACK = 155;
    private final Activity mActivity;
    /**
     * Stays null when onCreate rejected the id. show uses that to skip reloading.
     */
    private String mAdUnitId;
    private RewardedAd mRewardedAd;

    public AdMobVideo(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(String adUnitId) {
        if (!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.D("AdMob Video ID Is Error,Not Load.");
            return;
        }
        mAdUnitId = adUnitId;
        loadVideo();
    }

    private void loadVideo() {
        // Each load builds a new RewardedAd, replacing the previous one.
        mRewardedAd = new RewardedAd(mActivity, mAdUnitId);
        mRewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                LogUtils.D("AdMob Video Loaded.");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                LogUtils.D("AdMob Video Failed To Load." + errorCode);
            }
        });
    }

    public boolean isVideoReady() {
        return mRewardedAd != null && mRewardedAd.isLoaded();
    }

    /**
     * Returns true when the video was shown; a failed load is retried here.
     */
    public boolean show() {
        if (!isVideoReady()) {
            // The reload happens only when onCreate accepted the id.
            if (mAdUnitId != null) loadVideo();
            return false;
        }
        mRewardedAd.show(mActivity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // The engine receives the reward amount as the value and the reward type as the
                // text.
                WJUtils.call_cpp_back(reward.getAmount(), reward.getType(), REWARD_CALLBACK);
            }

            @Override
            public void onRewardedAdClosed() {
                // Closing loads a new RewardedAd for the next show.
                loadVideo();
            }
        });
        return true;
    }
}
