/* Stand-in for Play Billing's ProductDetailsResponseListener (a billing service no registry here serves): the called members only. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
}
