/* Stand-in for the AppLovin SDK (an ad service no registry here serves): the called member only. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /**
     * Does nothing here.
     */
    public static void initializeSdk(Context context) {
    }
}
