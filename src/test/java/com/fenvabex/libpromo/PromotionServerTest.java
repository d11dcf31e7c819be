/*
 * Runs the plug-in against the local game-test and promotion server, started once for the class,
 * so start(true) gets test mode and the cross promotion can load. Tests force the interstitial
 * draw to the promotion with draw(0) and show it with message 31. They then inspect it as the last
 * child of the Activity's content view, checking what it does to the banner and the more-games
 * button and what its close and image taps send to the engine.
 */
package com.fenvabex.libpromo;

import static example.Engine.ask;
import static example.Engine.draw;
import static example.Engine.find;
import static example.Engine.idle;
import static example.Engine.send;
import static example.Engine.start;
import static example.Engine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvabex.server.FenvabexStubServer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import example.ExampleHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * With the replacement game-test and promotion server up; this app is on its test list.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionServerTest {
    /**
     * Shared by every test in the class; started before the first test and stopped after the last.
     */
    private static FenvabexStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FenvabexStubServer.start(FenvabexStubServer.PORT, new File("stubs/server-data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static PromoteInterstitialAd promotion(ExampleHost host) {
        return ReflectionHelpers.getField(host.utils, "promoteInterstitialAd");
    }

    private static ViewGroup shownPromotion(ExampleHost host) {
        ViewGroup content = host.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // The promotion is added to the content view after the plug-in's absolute layout, so a
        // last child equal to that layout means none is shown.
        return last == host.utils.getAbsLayout() ? null : (ViewGroup) last;
    }

    @Test
    public void testModeUsesTestIdsAndDevices() {
        ExampleHost host = start(true);
        assertEquals("ca-app-pub-3940256099942544/6300978111",
                find(host.utils.getAbsLayout(), AdView.class).getAdUnitId());
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().contains("C2BE89151A7E523D09219DE456713828"));
    }

    @Test
    public void promotionHidesTheBannerAndReplaysRequestsOnClose() {
        ExampleHost host = start(true);
        waitFor(() -> promotion(host).isLoaded());
        send(19, "5,5");
        Button moreGames = find(host.utils.getAbsLayout(), Button.class);
        assertEquals(View.VISIBLE, moreGames.getVisibility());
        draw(0);
        idle(45000);
        send(31, "");
        ViewGroup promo = shownPromotion(host);
        assertTrue(find(promo, ImageView.class) != null);
        assertEquals(View.GONE, moreGames.getVisibility());
        assertTrue(host.callbacks.contains("0,2,119"));

        // A banner shown while the promotion is up stays invisible; closing the promotion replays
        // the request, so the banner then appears at the top it asked for.
        send(12, "0,0,-1");
        View banner = (View) find(host.utils.getAbsLayout(), AdView.class).getParent();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        find(promo, Button.class).performClick();
        assertNull(shownPromotion(host));
        assertTrue(host.callbacks.contains("0,2,120"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
    }

    @Test
    public void unloadedDrawStartsALoadAndATapOpensTheLink() {
        ExampleHost host = start(true);
        waitFor(() -> promotion(host).isLoaded());
        draw(0);
        idle(45000);
        send(31, "");
        find(shownPromotion(host), Button.class).performClick();
        // A tap on the close button uses up the loaded promotion.
        assertFalse(promotion(host).isLoaded());

        idle(45000);
        // With the draw still 0 and nothing loaded, the show adds no promotion, the AdMob
        // interstitial stays ready, and a new promotion load starts.
        send(31, "");
        assertNull(shownPromotion(host));
        assertEquals("1", ask(118));
        waitFor(() -> promotion(host).isLoaded());

        idle(45000);
        send(31, "");
        // Tapping the image opens the promoted app's store page, sends code 122 and closes the
        // promotion.
        find(shownPromotion(host), ImageView.class).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=com.fenvabex.puzzlegarden", intent.getDataString());
        assertTrue(host.callbacks.contains("0,2,122"));
        assertNull(shownPromotion(host));
    }
}
