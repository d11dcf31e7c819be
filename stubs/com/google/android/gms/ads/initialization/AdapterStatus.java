/* Stand-in for Google Mobile Ads' AdapterStatus: the called members only. */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();
}
