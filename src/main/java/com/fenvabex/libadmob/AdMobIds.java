package com.fenvabex.libadmob;

/**
 * The game's AdMob app id and production unit ids; replace them with the game's own.
 */
public class AdMobIds {
    /**
     * The unit ids must match AdMobValidAdId's pattern, or the interstitial and video stay inert.
     * The app id, with its '~', is not checked there.
     */
    public static final String ADMOB_APP_ID = "ca-app-pub-1180340562170421~5301692411";
    public static final String ADMOB_BANNER_ID = "ca-app-pub-1180340562170421/2157483761";
    public static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-1180340562170421/8046372952";
    public static final String ADMOB_VIDEO_ID = "ca-app-pub-1180340562170421/3929807183";
}
