/*
 * Walks through a typical engine session as a printed script rather than as assertions. It starts
 * the local server, creates the host and waits for test mode, then queries ids and ad readiness.
 * Next it shows a banner, an interstitial and a video, buys a product and exits, printing each
 * message with its answer.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.libgametest.FenvabexGameTestServer;
import com.fenvabex.server.FenvabexStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import wj.utils.WJUtils;

/**
 * Starts the example host under Robolectric, with the stand-in server, plays a few engine calls
 * and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        FenvabexStubServer server = FenvabexStubServer.start(FenvabexStubServer.PORT, new File("stubs/server-data"));
        try {
            ExampleHost host = Robolectric.buildActivity(ExampleHost.class).setup().get();
            // Polls for at most 100 × 20 ms = 2 s of real time and carries on whether or not test
            // mode arrived.
            for (int i = 0; i < 100 && !FenvabexGameTestServer.isAdmobTest(); i++) Thread.sleep(20);
            idle(100);
            // A real-time sleep lets work off the main thread finish and post to the looper, which
            // idle(0) then runs.
            Thread.sleep(500);
            idle(0);
            ask(105, "advertising id");
            ask(112, "OpenUDID");
            ask(78, "channel");
            ask(102, "banner size");
            send(12, "0,0,1", "show banner at the bottom");
            ask(36, "banner ready");
            ask(118, "interstitial ready");
            // 45 s pass on the looper clock before the interstitial is shown.
            idle(45000);
            send(31, "", "show interstitial");
            ask(118, "interstitial ready");
            ask(52, "video ready");
            send(51, "", "show video");
            idle(5000);
            send(WJUtils.MSG_BUY, "gold_pack", "buy gold_pack");
            send(WJUtils.MSG_EXIT, "", "exit");
            // Shows whether the exit message finished the Activity.
            System.out.println("host finishing: " + host.isFinishing());
        } finally {
            server.stop();
        }
    }

    private static void ask(int what, String name) {
        System.out.println("engine -> " + what + " (" + name + "): " + WJUtils.getRetString(what, ""));
    }

    private static void send(int what, String param, String name) {
        System.out.println("engine -> " + what + " \"" + param + "\" (" + name + ")");
        WJUtils.sendMessage(what, param);
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
