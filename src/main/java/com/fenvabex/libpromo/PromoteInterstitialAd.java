/*
 * Shows a full-screen cross-promotion for one game. loadAd fetches a JSON promotion holding "link"
 * and "image" from the meta-data "fenvabex_promo_server", downloads the image on a background
 * thread, and hands the result to the main thread. show lays the image over the activity with a
 * close button. Each show consumes the load, so loadAd must run again before the next show.
 * Listener events follow the view: onShown after adding it, onClick on an image tap, onClose after
 * removing it.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.libadmob.R;
import com.fenvabex.utils.HttpUtils;
import com.fenvabex.utils.LogUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

import wj.utils.WJUtils;

/**
 * A cross-promotion interstitial: one promoted game (image and store link) fetched from the
 * promotion server (manifest meta-data "fenvabex_promo_server"), shown full screen with a close
 * button; a tap on the image opens the link.
 */
public class PromoteInterstitialAd {
    private final Activity mActivity;
    private IPromoteAdListener mListener;
    /**
     * mLoading and mLoaded gate loadAd so only one fetch runs at a time. mClickClose makes an
     * image tap also close the promotion.
     */
    private boolean mClickClose, mLoading, mLoaded;
    private Bitmap mImage;
    private String mLink;
    private View mView;

    public PromoteInterstitialAd(Activity activity) {
        mActivity = activity;
    }

    public void setClickClose(boolean clickClose) {
        mClickClose = clickClose;
    }

    public void setPromoteAdListener(IPromoteAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Fetches one promotion off the main thread; a failed fetch leaves it not loaded.
     */
    public void loadAd() {
        final String server = WJUtils.getMetaData(mActivity, "fenvabex_promo_server");
        // Does nothing while a fetch runs, while a promotion waits to be shown, or when no server
        // is set.
        if (mLoading || mLoaded || TextUtils.isEmpty(server)) return;
        // Cleared on the main thread when the fetch ends, whether it succeeded or not.
        mLoading = true;
        final String packageName = mActivity.getPackageName();
        new Thread() {
            @Override
            public void run() {
                Bitmap image = null;
                String link = null;
                try {
                    JSONObject promo = new JSONObject(new String(HttpUtils.get(server + "/promo?package="
                            + URLEncoder.encode(packageName, "UTF-8")), "UTF-8"));
                    link = promo.getString("link");
                    byte[] bytes = HttpUtils.get(promo.getString("image"));
                    // A failed decode gives null, which leaves the promotion not loaded, just as a
                    // failed request does.
                    image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    LogUtils.E("Promotion Failed To Load:" + e);
                }
                final Bitmap loadedImage = image;
                final String loadedLink = link;
                // All state changes happen on the main thread, where show reads them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading = false;
                        // Without an image the promotion stays not loaded, and loadAd may try
                        // again.
                        if (loadedImage == null) return;
                        mImage = loadedImage;
                        mLink = loadedLink;
                        mLoaded = true;
                    }
                });
            }
        }.start();
    }

    public void show() {
        // Does nothing when nothing is loaded or a promotion is already on screen.
        if (!mLoaded || mView != null) return;
        // Consumes this load, and mImage stays set for the open view.
        mLoaded = false;
        FrameLayout root = new FrameLayout(mActivity);
        root.setBackgroundColor(Color.BLACK);
        // Keeps taps from reaching the game beneath.
        root.setClickable(true);
        ImageView image = new ImageView(mActivity);
        image.setImageBitmap(mImage);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the promoted link with any app that handles ACTION_VIEW.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
                if (mListener != null) mListener.onClick();
                if (mClickClose) close();
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(mActivity);
        close.setText(R.string.promote_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Added over the activity's whole content, so it covers the game until it is closed.
        mActivity.addContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView = root;
        if (mListener != null) mListener.onShown();
    }

    private void close() {
        // Makes repeated closes harmless: after the first, mView is null and onClose does not fire
        // again.
        if (mView == null) return;
        ((ViewGroup) mView.getParent()).removeView(mView);
        mView = null;
        if (mListener != null) mListener.onClose();
    }
}
