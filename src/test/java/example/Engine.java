package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.libgametest.FenvabexGameTestServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import wj.utils.WJUtils;

/**
 * The engine's side in tests: starts the example host as a game does and plays engine calls.
 */
public class Engine {
    /**
     * The last started host; tests drive its lifecycle through this.
     */
    public static ActivityController<ExampleHost> controller;

    /**
     * Starts the host and lets the 100 ms unit-id delay run; with testMode, first waits for the
     * game-test server's answer.
     */
    public static ExampleHost start(boolean testMode) {
        controller = Robolectric.buildActivity(ExampleHost.class).setup();
        if (testMode) waitFor(FenvabexGameTestServer::isAdmobTest);
        idle(100);
        return controller.get();
    }

    public static void send(int what, String param) {
        WJUtils.sendMessage(what, param);
        // Runs what the message posted to the main looper before the caller checks anything.
        idle(0);
    }

    public static String ask(int what) {
        return WJUtils.getRetString(what, "");
    }

    public static void idle(long ms) {
        // Runs the tasks due within ms and moves the looper's clock forward by ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 5 s of real time for work off the main thread, idling the main looper. */
    public static void waitFor(BooleanSupplier condition) {
        // 250 tries of 20 ms make the 5 s.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Lets the main-thread callbacks of the background work run.
            idle(0);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Fixes the plug-in's interstitial draw: 0 picks the cross promotion, 1 AdMob. */
    public static void draw(final int value) {
        // Every bound then gives value, so value must stay below the bound the plug-in passes.
        ReflectionHelpers.setField(controller.get().utils, "mRandom", new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        });
    }

    /** The first view of a type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
