/* Stand-in for Play Billing's PurchasesUpdatedListener (a billing service no registry here serves): the called members only. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
