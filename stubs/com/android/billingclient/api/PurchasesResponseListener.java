/* Stand-in for Play Billing's PurchasesResponseListener (a billing service no registry here serves): the called members only. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
