/*
 * Converts pixels to dp, rounded to the nearest whole dp.
 */
package com.fenvabex.utils;

public class ConvertUtils {
    public static int px2dip(int pxValue) {
        return (int) (pxValue / ActivityUtils.getScreenMetrics().density + 0.5f);
    }
}
