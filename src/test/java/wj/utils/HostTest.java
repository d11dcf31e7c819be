/*
 * Checks the host-facing basics of the plug-in: delayed creation of ad units, advertising-id and
 * OpenUDID answers, channel strings and banner size in pixels per screen. It also covers exit,
 * lifecycle timestamps and the more-games button. Most tests start the host through Engine and
 * read answers with ask.
 */
package wj.utils;

import static example.Engine.ask;
import static example.Engine.controller;
import static example.Engine.find;
import static example.Engine.idle;
import static example.Engine.send;
import static example.Engine.start;
import static example.Engine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @Test
    public void startCreatesAdUnitsAfterTheDelay() {
        long t0 = SystemClock.uptimeMillis();
        ExampleHost host = Robolectric.buildActivity(ExampleHost.class).setup().get();
        // setup may already have advanced the clock, so idling to 99 ms after t0 stops one
        // millisecond before the 100 ms delay, while no AdView exists yet.
        idle(99 - (SystemClock.uptimeMillis() - t0));
        assertNull(find(host.utils.getAbsLayout(), AdView.class));
        idle(1);
        assertNotNull(find(host.utils.getAbsLayout(), AdView.class));
        assertEquals("1", ask(118));
        assertEquals("1", ask(52));
    }

    @Test
    public void advertisingIdFallsBackToOpenUdid() {
        start(false);
        String openUdid = ask(112);
        assertTrue(openUdid.matches("[0-9a-f]{40}"));
        // With no advertising id, the answer to 105 becomes the OpenUDID once the background
        // lookup ends.
        waitFor(() -> ask(105).equals(openUdid));

        AdvertisingIdClient.setDeviceId("38400000-8cf0-11bd-b23e-10b96e40000d");
        try {
            start(false);
            waitFor(() -> ask(105).equals("38400000-8cf0-11bd-b23e-10b96e40000d"));
            // The OpenUDID stays the same across a second start, while 105 now returns the
            // device's advertising id.
            assertEquals(openUdid, ask(112));
        } finally {
            // Cleared so that later tests see no advertising id.
            AdvertisingIdClient.setDeviceId(null);
        }
    }

    @Test
    public void channelAndFlags() {
        start(false);
        assertEquals("googleplay", ask(78));
        assertEquals("googleplay", ask(126));
        assertEquals("N", ask(136));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void bannerSizeOnAPhoneInPx() {
        start(false);
        // 400 dp wide at xhdpi, 2 px per dp, gives 800 px, and the 100 px height is 50 dp.
        assertEquals("{800,100}", ask(102));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void bannerSizeOnATabletInPx() {
        start(false);
        // At mdpi one px is one dp, so the tablet banner is 800 by 90 dp.
        assertEquals("{800,90}", ask(102));
    }

    @Test
    public void exitAsksCanExitGame() {
        ExampleHost host = start(false);
        send(WJUtils.MSG_EXIT, "");
        assertTrue(host.isFinishing());
    }

    @Test
    public void lifecycleReachesTheHooks() {
        ExampleHost host = start(false);
        controller.pause();
        long paused = host.utils.onPausedTime;
        assertTrue(paused > 0);
        idle(1000);
        controller.resume();
        // Both timestamps come from the clock the looper advances, so 1000 ms of idle shows up
        // exactly.
        assertEquals(paused + 1000, host.utils.onResumeTime);
    }

    @Test
    public void moreGamesButton() {
        ExampleHost host = start(false);
        send(19, "10,20");
        Button button = find(host.utils.getAbsLayout(), Button.class);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The second field of message 19 becomes the button's top margin.
        assertEquals(20, ((RelativeLayout.LayoutParams) button.getLayoutParams()).topMargin);
        button.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay", intent.getDataString());

        send(20, "");
        assertEquals(View.GONE, button.getVisibility());
        send(19, "10,20");
        // Showing the banner at the bottom hides the button, and a later 19 does not bring it
        // back.
        send(12, "0,0,1");
        assertEquals(View.GONE, button.getVisibility());
        send(19, "10,20");
        assertEquals(View.GONE, button.getVisibility());
    }
}
