/* Stand-in for Play Billing's BillingClientStateListener (a billing service no registry here serves): the called members only. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
