/*
 * Wraps one AdMob adaptive banner that sits in a frame inside a RelativeLayout supplied by the
 * caller, and takes it through create, load, show, hide and remove. onCreate must run before
 * loadBanner, showBanner and hideBanner; until it succeeds, those calls return early on their null
 * guards. The listener and the show/hide methods share a loaded flag and a wanted flag, so a
 * banner requested before it loads appears as soon as onAdLoaded fires. Failed loads are retried
 * on a Handler with growing delays, and onDestroy cancels any that are pending.
 */
package com.fenvabex.libadmob;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class AdMobAdaptiveBanner {
    /**
     * mBannerIsLoaded is set only by the listener and cleared by removeBanner; isUnity decides
     * whether show and hide report back through WJUtils.call_cpp_back.
     */
    private boolean mBannerIsLoaded,isUnity;
    /**
     * Records that the caller wants the banner shown, so a load that finishes later makes it
     * visible; only hideBanner clears it.
     */
    private boolean isShowBanner = false;
    private AdView mAdaptiveBanView;
    private AdListener adaptiveBanListener=new AdListener(){
        @Override
        public void onAdLoaded() {
            LogUtils.D("AdMob Adaptive Banner Loaded.");
            mBannerIsLoaded = true;
            retryCount=1;
            // A load that finishes while the banner is not wanted leaves the frame hidden.
            if(isShowBanner) {
                mBannerViewContainer.setVisibility(View.VISIBLE);
                mBannerViewContainer.requestLayout();
            }
        }
        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtils.D("AdMob Adaptive Banner Loaded To Failed."+errorCode);
            mBannerIsLoaded = false;
            retryLoad();
        }
        @Override
        public void onAdOpened() {
            LogUtils.D("AdMob Adaptive Banner Opened.");
            WJUtils.call_cpp_back(0, "1", 122);
        }
        @Override
        public void onAdClicked() {
            LogUtils.D("AdMob Adaptive Banner Clicked.");
        }
    };

    private Activity mActivity;
    private FrameLayout mBannerViewContainer;
    private RelativeLayout parentContainer;
    private Handler retryHandler;
    /**
     * Multiplier for the next retry delay and count of retries made so far; reset to 1 on a
     * successful load or after the tenth retry.
     */
    private int retryCount=1;

    public boolean isBannerLoaded() {
        return mBannerIsLoaded;
    }

    public boolean isShowBanner() {
        return isShowBanner;
    }

    public void onDestroy() {
        if(mAdaptiveBanView!=null){
            mAdaptiveBanView.destroy();
        }
        // Passing null drops every pending retry, so no loadBanner runs on the destroyed view.
        retryHandler.removeCallbacksAndMessages(null);
    }

    public AdMobAdaptiveBanner(Activity activity, RelativeLayout bottomContainer, boolean isUnity) {
        mActivity=activity;
        retryHandler=new Handler();
        parentContainer=bottomContainer;
        this.isUnity=isUnity;
    }

    public void onCreate(String adUnitId){
        if (!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.D("AdMob Banner ID Is Error,Not Load.");
            return;
        }
        // Destroys any earlier banner and nulls its frame, which lets initContainer build a new
        // frame for this view.
        removeBanner();
        mAdaptiveBanView = new AdView(mActivity);
        mAdaptiveBanView.setAdUnitId(adUnitId);
        mAdaptiveBanView.setAdListener(adaptiveBanListener);
        mAdaptiveBanView.setAdSize(getAdSize());
        initContainer();
    }

    private void initContainer() {
        // Runs once per banner; a second onCreate removes the earlier banner first.
        if(mBannerViewContainer!=null)return;
        mBannerViewContainer=new FrameLayout(mActivity);
        mBannerViewContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_background_color));
        FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        viewLayoutParams.gravity = Gravity.CENTER;
        mBannerViewContainer.addView(mAdaptiveBanView,viewLayoutParams);
        // Starts GONE so the frame takes no layout space until showBanner, or a load that is
        // wanted, makes it visible.
        mBannerViewContainer.setVisibility(View.GONE);
        if (mBannerViewContainer.getParent() == null) {
            // RelativeLayout converts these plain params into its own LayoutParams, which
            // showBanner relies on when it casts them.
            parentContainer.addView(mBannerViewContainer,new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void loadBanner() {
        if(mAdaptiveBanView==null)return;
        mAdaptiveBanView.loadAd(new AdRequest.Builder().build());
    }

    public void showBanner(String param) {
        // Calls made before onCreate has built the view and frame are ignored.
        if(param==null||mBannerViewContainer==null||mAdaptiveBanView==null)return;
        LogUtils.D("AdMob Show Adaptive Banner");
        String[] params=param.split(",");
        // The third comma-separated field picks the edge: -1 means top, any other number means
        // bottom; fewer than three fields or a non-numeric field throws.
        int edge=Integer.parseInt(params[2]);
        int edgeRule=(edge==-1?RelativeLayout.ALIGN_PARENT_TOP:RelativeLayout.ALIGN_PARENT_BOTTOM);
        // ALIGN_PARENT_TOP is 10 and ALIGN_PARENT_BOTTOM is 12, so subtracting one from 22 gives
        // the other; the addRule with 0 below clears it, so moving the banner between edges never
        // leaves both rules set.
        int oppositeRule=22-edgeRule;
        isShowBanner = true;
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) mBannerViewContainer.getLayoutParams();
        layoutParams.addRule(edgeRule);
        layoutParams.addRule(oppositeRule,0);
        mBannerViewContainer.setLayoutParams(layoutParams);

        if(mBannerIsLoaded){
            if(isUnity)WJUtils.call_cpp_back(0, "1", 153);
            mBannerViewContainer.setVisibility(View.VISIBLE);
        }else{
            if(isUnity)WJUtils.call_cpp_back(0, "1", 154);
            // INVISIBLE keeps the frame's space at the chosen edge; onAdLoaded later makes it
            // VISIBLE because isShowBanner is now true.
            mBannerViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBanner() {
        if(mAdaptiveBanView==null)return;
        LogUtils.D("AdMob Hide Banner.");
        if(isUnity)WJUtils.call_cpp_back(0, "1", 154);
        isShowBanner=false;
        if (mBannerViewContainer != null) {
            // INVISIBLE rather than GONE, so the frame still takes up its space, and bannerIsReady
            // now reports false.
            mBannerViewContainer.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Detaches and destroys the view, nulls both fields and clears the loaded state; onCreate is
     * needed before the banner can be used again.
     */
    public void removeBanner() {
        if (mBannerViewContainer != null) {
            // Runs while the view still exists, so isShowBanner is cleared and a Unity host
            // receives the hidden callback.
            hideBanner();
            parentContainer.removeView(mBannerViewContainer);
            if(mAdaptiveBanView!=null){
                mAdaptiveBanView.destroy();
            }
            mAdaptiveBanView=null;
            mBannerViewContainer = null;
            mBannerIsLoaded=false;
        }
    }

    public boolean bannerIsReady() {
        if (mBannerViewContainer == null) {
            return false;
        }
        // True only when the banner is both loaded and on screen; a hidden banner or one still
        // waiting to load counts as not ready.
        return mBannerIsLoaded && mBannerViewContainer.getVisibility() == View.VISIBLE;
    }

    private AdSize getAdSize() {
        int adWidthPixels = parentContainer.getLayoutParams().width;
        // MATCH_PARENT and WRAP_CONTENT are negative, so any parent without a fixed pixel width
        // falls back to the full screen width.
        if (adWidthPixels <= 0) {
            adWidthPixels = ActivityUtils.getScreenMetrics().widthPixels;
        }
        int adWidth = ConvertUtils.px2dip(adWidthPixels);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    private void retryLoad(){
        // Retries are capped at ten, with delays of 5 s, 10 s, up to 50 s; the eleventh failure
        // resets the count to 1 and stops without scheduling another.
        if(retryCount>10){
            retryCount=1;
            return;
        }
        retryHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                loadBanner();
            }
        },5000*retryCount);
        retryCount++;
    }
}
