/*
 * Stand-in for Google Mobile Ads' banner view: the called members only. It takes its ad size and
 * fills on the main looper (see MobileAds); it draws no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener adListener = new AdListener() { };
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    /**
     * Size and unit id are not checked here; Google's loadAd throws.
     */
    public void loadAd(AdRequest request) {
        MobileAds.load(() -> adListener.onAdLoaded(), code -> adListener.onAdFailedToLoad(code));
    }

    public void destroy() {
        adListener = new AdListener() { };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
