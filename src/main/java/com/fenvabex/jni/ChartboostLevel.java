package com.fenvabex.jni;

/**
 * The engine's interstitial moments; the engine passes the ordinal to AdUtils.showChartboost.
 */
public enum ChartboostLevel {
    /**
     * Order is the contract with the engine: reordering changes what each ordinal means.
     */
    LEVEL_RESUME,
    LEVEL_PICTURE,
    LEVEL_LOADING_OUT_GAME
}
