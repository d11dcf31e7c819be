/*
 * Sells Google Play one-time products and subscriptions and keeps the ids of owned products in
 * mOwned. Every Play call goes through executeServiceRequest, which builds the client on first use
 * and connects it before running the request. A purchase runs initiatePurchaseFlow, then purchase
 * to look up details, then launch to open Play's flow and remember mPendingProductId, then Play's
 * onPurchasesUpdated and handlePurchase, which record, acknowledge and report it. queryOwned
 * rebuilds mOwned from Play's purchase lists: the constructor runs it without a report, and
 * checkSubscriptionStatus runs it with an OWNED_CALLBACK report.
 */
package com.fenvabex.billing.google;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenvabex.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import wj.utils.WJUtils;

/**
 * Google Play purchases over Play Billing. Results reach the engine through call_cpp_back:
 * PURCHASE_CALLBACK (1 bought / 0 failed, the product id) and OWNED_CALLBACK (the count and the
 * comma-separated owned product ids). Connects again on demand after a disconnect or destroy.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Codes passed as the third argument of call_cpp_back so the engine can tell a purchase result
     * from an owned-products answer.
     */
    public static final int PURCHASE_CALLBACK = 156;
    public static final int OWNED_CALLBACK = 157;
    private static final int OK = BillingClient.BillingResponseCode.OK;

    private final WJUtils mUtils;
    private BillingClient mBillingClient;
    /**
     * Id of the last product whose flow was launched, or null before the first launch.
     * onPurchasesUpdated needs it to name the failed product, because a failed result carries no
     * purchases.
     */
    private String mPendingProductId;
    /**
     * Copy-on-write, so getOwnedEntitlements iterates over a snapshot while billing callbacks add
     * or retain ids. Duplicate ids collapse, so the count sent with OWNED_CALLBACK counts
     * products, not purchases.
     */
    private final Set<String> mOwned = new CopyOnWriteArraySet<>();

    public BillingManager(WJUtils utils) {
        mUtils = utils;
        // Connects at once and syncs mOwned with Play without reporting to the engine.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                queryOwned(false);
            }
        });
    }

    /**
     * Runs the request once connected; on a failed connection the request still runs and its
     * calls answer SERVICE_DISCONNECTED, so a purchase is reported as failed.
     */
    private void executeServiceRequest(final Runnable request) {
        // When already connected, the request runs synchronously on the caller's thread.
        if (mBillingClient != null && mBillingClient.isReady()) {
            request.run();
            return;
        }
        // The client is built once and reused across reconnects. Only destroy clears it, so the
        // next request after destroy builds a new one.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mUtils.getActivity().getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }
        // Each request made while not ready starts its own connection attempt.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                LogUtils.D("Google Billing Setup Finished:" + result.getResponseCode());
                request.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.D("Google Billing Disconnected.");
            }
        });
    }

    public void initiatePurchaseFlow(final String productId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                purchase(productId, BillingClient.ProductType.INAPP);
            }
        });
    }

    /**
     * Looks the product up as a one-time product first, then as a subscription.
     */
    private void purchase(final String productId, final String productType) {
        // Queries exactly one product of the given type.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId).setProductType(productType).build()))
                .build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
                // A non-empty OK answer launches the flow with the first matching detail.
                if (result.getResponseCode() == OK && !details.isEmpty()) {
                    launch(details.get(0));
                } else if (result.getResponseCode() == OK && productType.equals(BillingClient.ProductType.INAPP)) {
                    purchase(productId, BillingClient.ProductType.SUBS);
                } else {
                    reportPurchase(productId, false);
                }
            }
        });
    }

    private void launch(ProductDetails details) {
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // Only subscriptions carry offer details, and the first offer's token is used. One-time
        // products return null here, so no token is set.
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) params.setOfferToken(offers.get(0).getOfferToken());
        // Set before launching so that both the immediate failure below and a later failure in
        // onPurchasesUpdated report this id.
        mPendingProductId = details.getProductId();
        BillingResult result = mBillingClient.launchBillingFlow(WJUtils.activityObj, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        // A rejected launch fails at once. An accepted one is answered later through
        // onPurchasesUpdated.
        if (result.getResponseCode() != OK) reportPurchase(mPendingProductId, false);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any other response code, and an OK answer with a null list, report failure for the
        // pending product.
        if (result.getResponseCode() == OK && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase, true);
        } else {
            LogUtils.D("Google Purchase Failed:" + result.getResponseCode());
            reportPurchase(mPendingProductId, false);
        }
    }

    /**
     * Keeps a completed purchase as owned and acknowledges it; a pending one waits.
     */
    private void handlePurchase(Purchase purchase, boolean report) {
        // Pending and other non-purchased states are neither recorded nor reported, so the engine
        // gets no purchase callback for them here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        // A purchase may cover several products, and all of them become owned.
        mOwned.addAll(purchase.getProducts());
        // Only unacknowledged purchases are acknowledged. The result is only logged, so a failed
        // acknowledgement leaves the product owned and reported.
        if (!purchase.isAcknowledged()) {
            mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            LogUtils.D("Google Purchase Acknowledged:" + result.getResponseCode());
                        }
                    });
        }
        if (report) {
            // One success callback for each product in the purchase.
            for (String productId : purchase.getProducts()) reportPurchase(productId, true);
        }
    }

    private void reportPurchase(String productId, boolean bought) {
        // The value is 1 for bought and 0 for failed; the text is the product id, which may be
        // null when no flow was launched yet.
        WJUtils.call_cpp_back(bought ? 1 : 0, productId, PURCHASE_CALLBACK);
    }

    public void checkSubscriptionStatus() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                queryOwned(true);
            }
        });
    }

    /**
     * Reads the owned subscriptions, then the owned products, and keeps exactly those as owned.
     */
    private void queryOwned(final boolean report) {
        // Collects the results of both queries; both nested listeners capture it.
        final List<Purchase> owned = new ArrayList<>();
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> subscriptions) {
                // If either query fails, mOwned stays as it was and nothing is reported, even when
                // report is true.
                if (result.getResponseCode() != OK) return;
                owned.addAll(subscriptions);
                // The one-time products are queried only after the subscriptions answered OK.
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> products) {
                        if (result.getResponseCode() != OK) return;
                        owned.addAll(products);
                        List<String> ids = new ArrayList<>();
                        for (Purchase purchase : owned) {
                            // Only purchased states count, so pending purchases drop out of
                            // mOwned.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) ids.addAll(purchase.getProducts());
                        }
                        // Drops ids Play no longer lists, and the loop below adds the rest back.
                        // Example: with mOwned {a, b} and Play listing a and c as purchased,
                        // retainAll leaves {a} and handlePurchase makes it {a, c}.
                        mOwned.retainAll(ids);
                        // Also acknowledges any owned purchase still unacknowledged. It passes
                        // false so no purchase callbacks fire.
                        for (Purchase purchase : owned) handlePurchase(purchase, false);
                        // Sends the number of owned ids and the same ids joined by commas, for
                        // example 2 and "a,c". With nothing owned it sends 0 and an empty string.
                        if (report) WJUtils.call_cpp_back(mOwned.size(), getOwnedEntitlements(), OWNED_CALLBACK);
                    }
                });
            }
        });
    }

    /**
     * The owned product ids, comma-separated.
     */
    public String getOwnedEntitlements() {
        // Ids come in the set's insertion order.
        return String.join(",", mOwned);
    }

    public void destroy() {
        if (mBillingClient != null) {
            // Clearing the field makes the next request build and connect a fresh client.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
