/* Stand-in for Play Billing's Purchase (a billing service no registry here serves): the called members only. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String productId, productType;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        purchaseToken = "token." + productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * This stub always gives PURCHASED, whereas Play Billing's Purchase can also report PENDING or
     * UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
