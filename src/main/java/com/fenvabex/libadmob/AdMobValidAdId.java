package com.fenvabex.libadmob;

import java.util.regex.Pattern;

/**
 * Tells a well-formed AdMob unit id ("ca-app-pub-" 16 digits "/" 10 digits) from an empty or
 * malformed one.
 */
public class AdMobValidAdId {
    public static final AdMobValidAdId adMobValidAdId = new AdMobValidAdId();
    /**
     * matches() needs the whole string to fit, so surrounding spaces, extra digits or an app id
     * with '~' are rejected.
     */
    private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

    public boolean isValidAdUnitId(String adUnitId) {
        // Null gives false instead of throwing.
        return adUnitId != null && UNIT_ID.matcher(adUnitId).matches();
    }
}
