/* Stand-in for Play Billing's AcknowledgePurchaseResponseListener (a billing service no registry here serves): the called members only. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
