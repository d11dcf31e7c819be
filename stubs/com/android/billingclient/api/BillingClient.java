/*
 * Stand-in for Play Billing's BillingClient (a billing service no registry here serves): the
 * called members only, answering on the main looper as Play does. It answers unpaid: a purchase
 * flow ends USER_CANCELED and nothing is owned, unless a test's own call to recordPurchase has
 * paid for the product. Every product id is on sale in every type, except that a recorded one
 * is sold only in the type it was recorded with.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, Purchase> paid = new ConcurrentHashMap<>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook of the stand-in: the user has paid for productId of productType. */
    public static void recordPurchase(String productId, String productType) {
        paid.put(productId, new Purchase(productId, productType));
    }

    /** Test hook of the stand-in: the paid purchase of productId, or null. */
    public static Purchase getRecordedPurchase(String productId) {
        return paid.get(productId);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while Play Billing's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a missing listener, unlike Play Billing, which throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Ready at once and always OK, whereas Play Billing binds to the Play service
        // asynchronously and can fail to.
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    private BillingResult connected() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener detailsListener) {
        final BillingResult result = connected();
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            Purchase recorded = paid.get(product.productId);
            if (recorded == null || recorded.productType.equals(product.productType)) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        post(() -> detailsListener.onProductDetailsResponse(result, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connected();
        if (result.getResponseCode() != BillingResponseCode.OK) return result;
        final Purchase purchase = paid.get(params.productDetailsParamsList.get(0).productDetails.getProductId());
        post(() -> {
            if (purchase == null) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            else listener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase));
        });
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener ackListener) {
        final BillingResult result = connected();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (Purchase purchase : paid.values()) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
            }
        }
        post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        final BillingResult result = connected();
        final List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : paid.values()) {
            if (purchase.productType.equals(params.productType)) owned.add(purchase);
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(result, owned));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
