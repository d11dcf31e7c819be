/*
 * Google Play platform layer that connects AdMob ads, a cross-promotion interstitial and Google
 * billing to the WJUtils message bridge. start connects the game test server and initializes the
 * ad SDKs; 100 ms later it builds the banner, interstitial and rewarded video with test or
 * production unit ids, and the ad objects exist only from then on. Native requests arrive as
 * numbered messages in onHandleMessage and onHandleRetStringMessage. Banner and more-game requests
 * are saved in fields so that closing the promotion can replay them. Interstitial calls share a
 * 45-second cooldown, and one in four on average goes to the cross promotion instead of AdMob.
 */
package com.fenvabex.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenvabex.billing.google.BillingManager;
import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.libadmob.AdMobAdaptiveBanner;
import com.fenvabex.libadmob.AdMobIds;
import com.fenvabex.libadmob.AdMobInterstitial;
import com.fenvabex.libadmob.AdMobVideo;
import com.fenvabex.libgametest.FenvabexGameTestServer;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteInterstitialAd;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * Google 设计家庭项目插件
 */
public class LBGoogleFamilyUtils extends WJUtils implements JNIAdHandler{
    /**
     * Divisor used in isShowPromoInter; 4 gives a one-in-four chance of the promotion.
     */
    private final static int CROSS_PROMOTION_FILTER =4;

    //admob
    private long mLastInterstitialTime = 0L;  //ms
    private Random mRandom = new Random();
    /**
     * Cooldown shared by AdMob and promotion interstitials, measured against
     * mLastInterstitialTime.
     */
    private static final long INTERSTITIAL_INTERVAL = 45*1000L;//ms

    /**
     * Static, so it outlives this instance; purchase and entitlement calls do nothing until
     * registerIap has created it.
     */
    private static BillingManager mBillingManager;
    private AdMobVideo adMobVideo;
    private AdMobInterstitial adMobInterstitial;
    /**
     * Used in place of the AdMobIds values when the test server reports AdMob test mode.
     */
    private static final String ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String ADMOB_TEST_INTER_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String ADMOB_TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";
    private AdMobAdaptiveBanner adaptiveBanner;
    /**
     * bannerParams and moreGameParams keep the text of the last request, and the needShow flags
     * record whether that request still stands, so the promotion's onClose can resend them.
     */
    private String bannerParams;
    private boolean needShowBanner,needShowMoreGame;
    private String moreGameParams;
    private PromoteInterstitialAd promoteInterstitialAd;
    /**
     * True while the promotion is on screen; a banner request made meanwhile is only remembered,
     * not shown.
     */
    private boolean promoteIsShown;

    public static final int _ACTION_RETSTR_GP_OWNED_ENTITLEMENT=        149;

    /**
     * Filled by the background thread in fetchAdvertisingId; code 105 returns an empty string
     * until then.
     */
    private static String mAdvertisingId;

    public LBGoogleFamilyUtils() {
        super();
        LogUtils.D("Design for Family Program Utils For Google Play");
    }

    @Override
    public void start(WJUtilsInterface activityInterface) {
        LogUtils.D("Google Family Utils Start.");
        super.start(activityInterface);
        FenvabexGameTestServer.connect(getActivity());
        initGoogleAd();

        // The test or production choice is read 100 ms after start, not during it, and the banner,
        // interstitial and video objects are built only at that point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySetUnitId(FenvabexGameTestServer.isAdmobTest());
            }
        },100);
        startTestSuite();
        initPromoInter();
    }

    private void initPromoInter() {
        promoteInterstitialAd=new PromoteInterstitialAd(getActivity());
        promoteInterstitialAd.loadAd();
        promoteInterstitialAd.setClickClose(true);
        promoteInterstitialAd.setPromoteAdListener(new IPromoteAdListener() {
            @Override
            public void onShown() {
                promoteIsShown=true;
                if(activityInterface.isUnity())WJUtils.call_cpp_back(0, "2", 119);
                Message message=new Message();
                message.what = 13;
                handleMessage(message);
                message.what = 20;
                handleMessage(message);
            }

            @Override
            public void onClose() {
                promoteIsShown=false;
                if(activityInterface.isUnity())WJUtils.call_cpp_back(0, "2", 120);
                // Replays, as messages 12 and 19, whichever banner or more-game request is still
                // marked as wanted, using the parameters saved when it was made.
                if(needShowBanner){
                    Message message=new Message();
                    message.what=12;
                    Bundle bundle=new Bundle();
                    bundle.putString("param", bannerParams);
                    message.setData(bundle);
                    handleMessage(message);
                }
                if(needShowMoreGame){
                    Message message=new Message();
                    Bundle bundle=new Bundle();
                    bundle.putString("param",moreGameParams);
                    message.setData(bundle);
                    message.what=19;
                    handleMessage(message);
                }
            }

            @Override
            public void onClick() {
                // A click clears promoteIsShown without replaying the saved banner or more-game
                // requests; only onClose resends those.
                promoteIsShown=false;
                if(activityInterface.isUnity())WJUtils.call_cpp_back(0, "2", 122);
            }
        });
    }

    private void initGoogleAd() {
        AdUtils.addAdJniListener(this);
        AppLovinSdk.initializeSdk(getActivity());
        // The completion callback only logs each adapter's state; delaySetUnitId builds the ad
        // objects on its own timer and does not wait for this callback.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    LogUtils.D("Google Family Admob Initialization - "+adapterClass + " : "
                            + status.getInitializationState()
                            + ", " + status.getDescription());
                }
            }
        });
    }

    private void startTestSuite(){
    }

    private void delaySetUnitId(boolean isTest) {
        String bannerID,interID,videoID;
        // Test mode registers the test device ids before any ad object is built, so every request
        // made afterwards uses that configuration.
        if (isTest) {
            LogUtils.D("Admob Ads In Test Mode.");
            setTestConfig();
            bannerID = ADMOB_TEST_BANNER_ID;
            interID = ADMOB_TEST_INTER_ID;
            videoID = ADMOB_TEST_REWARDED_ID;
        } else {
            LogUtils.D("Admob Ads In Production Mode.");
            bannerID = AdMobIds.ADMOB_BANNER_ID;
            interID = AdMobIds.ADMOB_INTERSTITIAL_ID;
            videoID = AdMobIds.ADMOB_VIDEO_ID;
        }
        LogUtils.D("Admob App ID : "+AdMobIds.ADMOB_APP_ID);
        LogUtils.D("Admob Banner ID : "+bannerID);
        LogUtils.D("Admob Interstitial ID : "+interID);
        LogUtils.D("Admob Rewarded Video ID : "+videoID);

        //init banner
        adaptiveBanner=new AdMobAdaptiveBanner(getActivity(),getAbsLayout(),activityInterface.isUnity());
        // onCreate returns early on an invalid id and leaves the view null, which makes loadBanner
        // a no-op.
        adaptiveBanner.onCreate(bannerID);
        adaptiveBanner.loadBanner();

        adMobInterstitial = new AdMobInterstitial(getActivity(),false);
        adMobInterstitial.onCreate(interID);
        adMobInterstitial.loadInterstitial();

        //init video
        adMobVideo=new AdMobVideo(getActivity());
        adMobVideo.onCreate(videoID);
    }

    private void setTestConfig() {
        List<String> testDeviceIds= Arrays.asList(
                "C2D632431F4AB1E1A547DFED6E8A8A72",
                "FDF83AD8DBF0A795FB487B7C16BBCF28",
                "F76CB237A4D7DC4F9139DB127C2F29C9",
                "888460D0471914F05924A687B22528FC"
        );
        RequestConfiguration configuration=new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels pending banner retries and destroys the view before the base class tears down.
        if(adaptiveBanner!=null){
            adaptiveBanner.onDestroy();
        }
        super.onDestroy();
    }

    protected boolean isInterstitialReady() {
        LogUtils.D("AdMob Inter Is Ready:"+adMobInterstitial.isInterReady());
        return adMobInterstitial.isInterReady();
    }

    protected void showInterstitial() {
        //protect interval
        long time = System.currentTimeMillis();
        // Example: a call 30 s after the last interstitial is dropped, while one at 45 s or later
        // goes ahead. Only the promotion path and a successful AdMob show update the time, so a
        // failed AdMob attempt starts no cooldown.
        if (time - mLastInterstitialTime < INTERSTITIAL_INTERVAL) {
            LogUtils.E("Google Family Interstitial In CoolDown.");
            return;
        }

        if(isShowPromoInter()){
            if(promoteInterstitialAd.isLoaded()){
                LogUtils.D("Google Family Show Cross Promotion.");
                promoteInterstitialAd.show();
            }else{
                LogUtils.D("Google Family Cross Promotion Isn't Loaded.");
                promoteInterstitialAd.loadAd();
            }
            // The cooldown restarts even when the promotion was not loaded and only a reload
            // began, so such a call shows nothing and still blocks the next 45 s.
            mLastInterstitialTime=System.currentTimeMillis();
            return;
        }

        //show admob
        if(adMobInterstitial.show()){
            LogUtils.D("Google Family Show AdMob Interstitial.");
            mLastInterstitialTime=System.currentTimeMillis();
        }else {
            LogUtils.D("Google Family Interstitial Is Not Ready.");
        }
    }

    private boolean isShowPromoInter() {
        // nextInt(400) yields 0 to 399, and 100 of those values are multiples of 4, so the
        // promotion path is taken with probability exactly 1/4.
        return mRandom.nextInt(400)%CROSS_PROMOTION_FILTER ==0;
    }

    protected boolean isRewardedAdReady() {
        return adMobVideo.isVideoReady();
    }

    protected void showRewardedVideo() {
        if(adMobVideo.show()){
            LogUtils.D("Google Family Show Rewarded Video Success.");
        }else{
            LogUtils.D("Google Family Rewarded Video Is Not Ready.");
        }
    }

    private boolean isTabletDevice() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics, which includes the system bars, exists from API 17, hence the check for
        // versions above JELLY_BEAN (16).
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        // Width and height in inches are pixels divided by densityDpi. For example, 1200×1920 at
        // 240 dpi gives 5 and 8 inches, a diagonal of about 9.4, which counts as a tablet.
        double x = Math.pow((double) metrics.widthPixels / metrics.densityDpi, 2);
        double y = Math.pow((double) metrics.heightPixels / metrics.densityDpi, 2);
        // Screen size
        double screenInches = Math.sqrt(x + y);
        // Tablet devices have a screen size of at least 7 inches
        return screenInches >= 7.0;
    }

    //-------------------------------------------------------------------------------------
    //  GOOGLE IAP
    //-------------------------------------------------------------------------------------
    @Override
    public void registerIap() {
        // The billing manager is static: created once, and again only after unRegisterIap.
        if(mBillingManager==null)mBillingManager=new BillingManager(this);
    }

    @Override
    protected void requestIap(String productId) {
        // Purchases are ignored until registerIap has created the billing manager.
        if(mBillingManager==null)return;
        mBillingManager.initiatePurchaseFlow(productId);
    }

    @Override
    public void unRegisterIap() {
        if(mBillingManager!=null){
            mBillingManager.destroy();
            mBillingManager=null;
        }
    }

    @Override
    public void registerNotification() {

    }

    @Override
    public void extractObbFile() {
        //do nothing
    }

    //---------------------------------------------------------------------
    //  HANDLE UI MESSAGE
    //---------------------------------------------------------------------
    @Override
    protected boolean onHandleMessage(Message msg) {
        // Message.getData creates an empty Bundle when none was set, so param is null for messages
        // sent without data.
        String param = msg.getData().getString("param");
        switch (msg.what){
            case 31:
                LogUtils.D("Show Interstitial."+param);
                showInterstitial();
                break;
            // These cases, along with 143, 22 and 124, are consumed with no action: breaking out
            // of the switch returns true, so the base class never sees them.
            case 41:
            case 42:
                break;
            case 135:
                showInterstitial();
                break;
            case 35:
                needShowBanner=false;
                // removeBanner destroys the view and clears its loaded flag, so later show
                // requests through case 12 fail the isBannerLoaded check.
                if(adaptiveBanner!=null)adaptiveBanner.removeBanner();
                break;
            case 12:
                // The request is recorded before the checks so the promotion's onClose can replay
                // it. If the banner has not loaded, showBanner is not called, so a later load
                // leaves it hidden until another message 12 arrives.
                needShowBanner=true;
                bannerParams=param;
                if(promoteIsShown){
                    LogUtils.D("Promote Is Showing Not Show Banner.");
                }else{
                    if(adaptiveBanner!=null&&adaptiveBanner.isBannerLoaded()){
                        adaptiveBanner.showBanner(param);
                        hideMoreGameButton();
                    }
                }
                break;
            case 19:
                needShowMoreGame=true;
                moreGameParams=param;
                // Here the return value is whether the banner is loaded and visible, not whether
                // the message was handled.
                return adaptiveBanner != null && adaptiveBanner.bannerIsReady();
            case 20:
                needShowMoreGame=false;
                return false;
            case 128:
                //check IAP
                if(mBillingManager!=null)mBillingManager.checkSubscriptionStatus();
                break;
            case 13:
                needShowBanner=false;
                if(adaptiveBanner!=null)adaptiveBanner.hideBanner();
                break;
            case 51:
                LogUtils.D("Show Video."+param);
                showRewardedVideo();
                break;
            case 143:
                LogUtils.D("Replacement Interstitial."+param);
                break;
            case 22:
            case 124:
                break;
            default:
                return super.onHandleMessage(msg);
        }
        return true;
    }

    @Override
    protected String onHandleRetStringMessage(int what, String param) {
        switch (what){
            case 78:
            case 126:
                return getAppFenvabexChannel();
            case 102:
                // Builds "{w,h}" from getScreenSize().x and a height of 90 on tablets or 50
                // otherwise, both converted by WJUtils.dip2px.
                return "{"+WJUtils.dip2px(getActivity(), getScreenSize().x)+","+ WJUtils.dip2px(getActivity(), (isTabletDevice()?90.0f:50.0f))+"}";
            case 105:
                return mAdvertisingId != null ? mAdvertisingId : "";
            case 136:
                return "N";
            case 36:
            case 57:
                // Both codes report Y only for a banner that is loaded and visible; adaptiveBanner
                // must already have been built by delaySetUnitId.
                return adaptiveBanner.bannerIsReady()?"Y":"N";
            case 52:
                return isRewardedAdReady()?"1":"0";
            case 118:
                return isInterstitialReady()?"1":"0";
            case 112:
                String openUDID = OpenUDID_manager.getOpenUDID();
                return openUDID != null ? openUDID : "";
            case _ACTION_RETSTR_GP_OWNED_ENTITLEMENT:
                return mBillingManager!=null?mBillingManager.getOwnedEntitlements():"";
        }
        return super.onHandleRetStringMessage(what, param);
    }

    @Override
    protected boolean canExitGame() {
        return true;
    }

    // JNI LEVEL
    @Override
    public void showChartboost(ChartboostLevel level) {
        switch (level) {
            case LEVEL_RESUME:
                // onResumeTime and onPausedTime come from the base class; a resume triggers an
                // interstitial only when their gap exceeds 90000 ms, and the 45 s cooldown in
                // showInterstitial still applies.
                if (onResumeTime - onPausedTime > 90000L)
                    showInterstitial();
                break;
            case LEVEL_PICTURE:
            case LEVEL_LOADING_OUT_GAME:
                showInterstitial();
                break;
        }
    }

    public void fetchAdvertisingId() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on a new thread; anything the lookup throws is printed, and the finally
                    // block falls back to OpenUDID when the id is still null or empty.
                    mAdvertisingId = DeviceUtils.getDeviceIdByGooglePlay(WJUtils.activityObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (TextUtils.isEmpty(mAdvertisingId) && OpenUDID_manager.getOpenUDID() != null) {
                        mAdvertisingId = OpenUDID_manager.getOpenUDID();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onActivityCreate() {
        // Starts the advertising id lookup when the activity is created, so the id is usually
        // ready before code 105 is queried.
        fetchAdvertisingId();
    }

    @Override
    protected String getPlatformMoreGameUrl(){
        return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
    }

    @Override
    public String getPlatformName() {
        return "googleplay";
    }

    @Override
    protected void onActivityPause() {

    }

    @Override
    protected void onActivityResume() {

    }

    @Override
    protected void onActivityStart() {

    }

    @Override
    protected void onActivityStop() {

    }

    @Override
    public String getStoreName() {
        return "google";
    }
}
