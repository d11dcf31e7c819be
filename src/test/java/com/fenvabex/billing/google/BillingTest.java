/*
 * Checks the plug-in's Play Billing path end to end. Each test pays for products with
 * BillingClient.recordPurchase, starts the host and sends buy or recheck messages through the
 * engine helpers. It then runs the main looper so the client's posted answers arrive, and reads
 * the engine callbacks and the comma-separated list of owned product ids returned for query 149.
 * The billing manager sits in a static field of LBGoogleFamilyUtils, so the lifecycle tests reach
 * it by reflection.
 */
package com.fenvabex.billing.google;

import static example.Engine.ask;
import static example.Engine.controller;
import static example.Engine.idle;
import static example.Engine.send;
import static example.Engine.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.fenvabex.utils.LBGoogleFamilyUtils;

import example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Test
    public void unpaidPurchaseIsReportedAsFailed() {
        ExampleHost host = start(false);
        send(WJUtils.MSG_BUY, "gold_pack");
        idle(0);
        // With no recorded purchase the flow ends USER_CANCELED, reported to the engine with value
        // 0 and the product id.
        assertTrue(host.callbacks.contains("0,gold_pack," + BillingManager.PURCHASE_CALLBACK));
        assertFalse(Arrays.asList(ask(149).split(",")).contains("gold_pack"));
    }

    @Test
    public void paidPurchaseIsReportedAcknowledgedAndOwned() {
        // Recorded before start, so the owned query made at start already sees both, each sold
        // only in the type it was recorded with.
        BillingClient.recordPurchase("gem_pack", BillingClient.ProductType.INAPP);
        BillingClient.recordPurchase("vip_pass", BillingClient.ProductType.SUBS);
        ExampleHost host = start(false);
        send(WJUtils.MSG_BUY, "gem_pack");
        send(WJUtils.MSG_BUY, "vip_pass");
        idle(0);
        assertTrue(host.callbacks.contains("1,gem_pack," + BillingManager.PURCHASE_CALLBACK));
        assertTrue(host.callbacks.contains("1,vip_pass," + BillingManager.PURCHASE_CALLBACK));
        assertTrue(BillingClient.getRecordedPurchase("gem_pack").isAcknowledged());
        assertTrue(Arrays.asList(ask(149).split(",")).containsAll(Arrays.asList("gem_pack", "vip_pass")));
    }

    @Test
    public void recheckReportsOwnedSubscriptions() {
        ExampleHost host = start(false);
        // Recorded after start, so only the query triggered by message 128 can report it; that
        // report is the last callback.
        BillingClient.recordPurchase("vip_month", BillingClient.ProductType.SUBS);
        send(128, "");
        idle(0);
        String report = host.callbacks.get(host.callbacks.size() - 1);
        assertTrue(report, report.endsWith("," + BillingManager.OWNED_CALLBACK));
        assertTrue(report, report.contains("vip_month"));
    }

    @Test
    public void destroyEndsTheConnection() {
        start(false);
        send(128, "");
        // The manager is read from the static field only after 128 has run; asserting the client
        // ready first makes the later false show that destroying the Activity ended the
        // connection.
        BillingManager manager = ReflectionHelpers.getStaticField(LBGoogleFamilyUtils.class, "mBillingManager");
        BillingClient client = ReflectionHelpers.getField(manager, "mBillingClient");
        assertTrue(client.isReady());
        controller.pause().stop().destroy();
        assertFalse(client.isReady());
    }

    @Test
    public void recreatedActivityRegistersAFreshManager() {
        start(false);
        controller.pause().stop().destroy();
        // Bought on another device while the game was closed.
        BillingClient.recordPurchase("ad_free", BillingClient.ProductType.INAPP);
        // The second start registers a fresh manager, whose owned query sees the purchase recorded
        // in between.
        start(false);
        assertTrue(Arrays.asList(ask(149).split(",")).contains("ad_free"));
    }
}
