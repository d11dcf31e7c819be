/*
 * Asks the server named by the manifest meta-data "fenvabex_gametest_server" whether this package
 * has AdMob test ads on. connect resets the answer to false and asks on a background thread, which
 * later sets the volatile flag that isAdmobTest reads.
 */
package com.fenvabex.libgametest;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvabex.utils.HttpUtils;
import com.fenvabex.utils.LogUtils;

import java.net.URLEncoder;

import wj.utils.WJUtils;

/**
 * Asks the game-test server (manifest meta-data "fenvabex_gametest_server") whether this app has
 * AdMob test ads on. The answer is false until the server says "1".
 */
public class FenvabexGameTestServer {
    private static volatile boolean admobTest;

    public static void connect(Activity activity) {
        // Reset on every connect, so a stale true is dropped even when no server is set or the
        // request fails.
        admobTest = false;
        final String server = WJUtils.getMetaData(activity, "fenvabex_gametest_server");
        if (TextUtils.isEmpty(server)) {
            LogUtils.D("No Game Test Server.");
            return;
        }
        final String packageName = activity.getPackageName();
        // Runs off the main thread because HttpUtils.get blocks.
        new Thread() {
            @Override
            public void run() {
                try {
                    String answer = new String(HttpUtils.get(server + "/gametest/admob?package="
                            + URLEncoder.encode(packageName, "UTF-8")), "UTF-8");
                    // Only a body of exactly "1", after trimming, turns test ads on. Any other
                    // text turns them off.
                    admobTest = "1".equals(answer.trim());
                    LogUtils.D("Game Test Server AdMob Test:" + admobTest);
                } catch (Exception e) {
                    LogUtils.E("Game Test Server Unreachable:" + e);
                }
            }
        }.start();
    }

    public static boolean isAdmobTest() {
        return admobTest;
    }
}
