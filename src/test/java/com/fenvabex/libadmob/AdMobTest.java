/*
 * Exercises the AdMob banner, interstitial, rewarded video and resume ad through engine messages
 * and the host's view tree. Load retries, cooldowns and ad durations follow the main looper's
 * clock, so idle steps them exactly. Helpers find the banner's container, the parent of the first
 * AdView under the plug-in's absolute layout, and read its RelativeLayout rules to tell top from
 * bottom placement.
 */
package com.fenvabex.libadmob;

import static example.Engine.ask;
import static example.Engine.controller;
import static example.Engine.draw;
import static example.Engine.find;
import static example.Engine.idle;
import static example.Engine.send;
import static example.Engine.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs with the game-test server down, so the production unit ids are used.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    private static View bannerContainer(ExampleHost host) {
        AdView adView = find(host.utils.getAbsLayout(), AdView.class);
        // Null when no AdView is in the tree, as after the banner has been removed.
        return adView == null ? null : (View) adView.getParent();
    }

    private static int rule(View container, int verb) {
        // getRules holds RelativeLayout.TRUE for a set alignment and 0 for an unset one, which is
        // what the placement asserts compare.
        return ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules()[verb];
    }

    @Test
    public void productionIdsWhenTheServerIsDown() {
        ExampleHost host = start(false);
        assertEquals(AdMobIds.ADMOB_BANNER_ID, find(host.utils.getAbsLayout(), AdView.class).getAdUnitId());
    }

    @Test
    public void bannerShowMoveHideRemove() {
        ExampleHost host = start(false);
        View container = bannerContainer(host);
        assertEquals("N", ask(36));
        // The third field picks the edge: -1 aligns the container to the parent's top and 1 to its
        // bottom, and the second show clears the top rule.
        send(12, "0,0,-1");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(RelativeLayout.TRUE, rule(container, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals("Y", ask(36));
        send(12, "0,0,1");
        assertEquals(0, rule(container, RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, rule(container, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals("Y", ask(57));
        send(13, "");
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals("N", ask(36));
        // Each show sends code 153 and the hide sends 154, all with value 0 and text 1.
        assertEquals("[0,1,153, 0,1,153, 0,1,154]", host.callbacks.toString());
        send(35, "");
        // Message 35 takes the container out of the layout, after which query 57 answers N again.
        assertNull(container.getParent());
        assertEquals("N", ask(57));
    }

    @Test
    public void bannerCreatedAgainShowsOnlyItsOwnView() {
        ExampleHost host = start(false);
        AdMobAdaptiveBanner banner = ReflectionHelpers.getField(host.utils, "adaptiveBanner");
        banner.onCreate(AdMobIds.ADMOB_BANNER_ID);
        // A second onCreate leaves only the new AdView in the layout, so the first one found is
        // the one the banner holds.
        assertSame(ReflectionHelpers.getField(banner, "mAdaptiveBanView"), find(host.utils.getAbsLayout(), AdView.class));
        send(35, "");
        banner.onCreate(AdMobIds.ADMOB_BANNER_ID);
        // Shown before any load completes, the container stays invisible; the pending show takes
        // effect once loadBanner finishes on the looper.
        banner.showBanner("0,0,1");
        assertEquals(View.INVISIBLE, bannerContainer(host).getVisibility());
        banner.loadBanner();
        idle(0);
        assertEquals(View.VISIBLE, bannerContainer(host).getVisibility());
    }

    @Test
    public void failedBannerLoadRetriesWithGrowingDelay() {
        MobileAds.failLoads(true);
        try {
            ExampleHost host = start(false);
            View container = bannerContainer(host);
            // The first load failed just now; the first retry comes 5 s later, the next 10 s after it.
            idle(5050);
            MobileAds.failLoads(false);
            // Time since start is 5050 + 9900 = 14950 ms, short of the second retry at 5000 +
            // 10000 = 15000 ms, so the banner is still unloaded and GONE; 100 ms more passes it.
            idle(9900);
            send(12, "0,0,1");
            assertEquals(View.GONE, container.getVisibility());
            idle(100);
            send(12, "0,0,1");
            assertEquals(View.VISIBLE, container.getVisibility());
            assertEquals("Y", ask(36));
        } finally {
            MobileAds.failLoads(false);
        }
    }

    @Test
    public void invalidUnitIdLeavesTheBannerInert() {
        assertTrue(AdMobValidAdId.adMobValidAdId.isValidAdUnitId("ca-app-pub-3940256099942544/6300978111"));
        assertFalse(AdMobValidAdId.adMobValidAdId.isValidAdUnitId(null));
        assertFalse(AdMobValidAdId.adMobValidAdId.isValidAdUnitId(""));
        assertFalse(AdMobValidAdId.adMobValidAdId.isValidAdUnitId(AdMobIds.ADMOB_APP_ID));
        assertFalse(AdMobValidAdId.adMobValidAdId.isValidAdUnitId("ca-app-pub-123/456"));

        ExampleHost host = start(false);
        RelativeLayout layer = new RelativeLayout(host);
        host.addContentView(layer, new RelativeLayout.LayoutParams(-1, -1));
        // Built directly on a fresh layer with a rejected id, the banner adds no view and never
        // reports ready, even after a load and a show.
        AdMobAdaptiveBanner banner = new AdMobAdaptiveBanner(host, layer, true);
        banner.onCreate("ca-app-pub-123/456");
        banner.loadBanner();
        idle(0);
        banner.showBanner("0,0,1");
        assertEquals(0, layer.getChildCount());
        assertFalse(banner.bannerIsReady());
    }

    @Test
    public void interstitialShowsAndKeepsTheCooldown() {
        start(false);
        draw(1);
        // draw(1) routes the interstitial draw to AdMob, and 45 s pass on the looper clock before
        // the first show.
        idle(45000);
        assertEquals("1", ask(118));
        send(31, "");
        assertEquals("0", ask(118));
        idle(MobileAds.AD_SHOWN_MS);
        assertEquals("1", ask(118));
        // Right after the ad closes, 135 shows nothing; 40 s later it does, so 135 waits out a
        // cooldown.
        send(135, "");
        assertEquals("1", ask(118));
        idle(40000);
        send(135, "");
        assertEquals("0", ask(118));
    }

    @Test
    public void rewardedVideoDeliversTheReward() {
        ExampleHost host = start(false);
        assertEquals("1", ask(52));
        send(51, "");
        assertEquals("0", ask(52));
        // Running the looper for the ad's shown time lets it finish, deliver the reward callback
        // and reload.
        idle(MobileAds.AD_SHOWN_MS);
        assertTrue(host.callbacks.contains("1,reward," + AdMobVideo.REWARD_CALLBACK));
        assertEquals("1", ask(52));
    }

    @Test
    public void resumeMomentOnlyAfterNinetySecondsAway() {
        start(false);
        draw(1);
        idle(45000);
        controller.pause();
        // Away exactly 90000 ms, the resume request shows nothing; at 90001 ms it shows the
        // interstitial, so more than 90 s away is required.
        idle(90000);
        controller.resume();
        AdUtils.showChartboost(ChartboostLevel.LEVEL_RESUME.ordinal());
        idle(0);
        assertEquals("1", ask(118));
        controller.pause();
        idle(90001);
        controller.resume();
        AdUtils.showChartboost(ChartboostLevel.LEVEL_RESUME.ordinal());
        idle(0);
        assertEquals("0", ask(118));
    }
}
