/*
 * Serves as the base class that connects the native engine with a platform plug-in. start records
 * the host, the Activity and this instance in statics, then runs the plug-in's setup hooks.
 * sendMessage posts engine messages to the main thread, and handleMessage offers each one first to
 * onHandleMessage, then to the base's more-games handling. getRetString answers synchronous
 * queries. call_cpp_back returns results to the host. The host forwards lifecycle calls, which the
 * base timestamps and hands on to the abstract hooks.
 */
package wj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenvabex.libadmob.R;
import com.fenvabex.utils.LogUtils;

import org.OpenUDID.OpenUDID_manager;

/**
 * Base of the platform plug-ins. The host Activity calls start(this) and forwards its lifecycle;
 * the engine reaches the plug-in through the static entries sendMessage and getRetString, and is
 * answered through call_cpp_back.
 */
public abstract class WJUtils {
    /** Engine message: buy the product named by the param. */
    public static final int MSG_BUY = 150;
    /** Engine message: the player asks to leave the game. */
    public static final int MSG_EXIT = 151;
    /** Engine message: show the more-games button at param "x,y" (px). */
    public static final int MSG_SHOW_MORE_GAME = 19;
    /** Engine message: hide the more-games button. */
    public static final int MSG_HIDE_MORE_GAME = 20;

    /**
     * Set by start, and used by BillingManager to launch Play's purchase flow.
     */
    public static Activity activityObj;
    /**
     * The last started plug-in. The static entries do nothing, or return an empty string, while it
     * is null.
     */
    private static WJUtils instance;

    protected WJUtilsInterface activityInterface;
    /**
     * Stamped with the wall-clock time in onPause and onResume, just before the hooks run.
     */
    protected long onPausedTime, onResumeTime;
    private Handler mHandler;
    private RelativeLayout mAbsLayout;
    private Button mMoreGameButton;

    /**
     * Sets the fields and the handler before calling any hook, so the hooks can already use
     * sendMessage and call_cpp_back. The hooks then run in a fixed order: extractObbFile,
     * registerIap, registerNotification and onActivityCreate.
     */
    public void start(WJUtilsInterface activityInterface) {
        this.activityInterface = activityInterface;
        activityObj = activityInterface.getActivity();
        instance = this;
        // Bound to the main looper, so messages sent from the engine's thread are handled on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                WJUtils.this.handleMessage(msg);
            }
        };
        OpenUDID_manager.sync(activityObj);
        extractObbFile();
        registerIap();
        registerNotification();
        onActivityCreate();
    }

    public Activity getActivity() {
        return activityInterface.getActivity();
    }

    // ---------------------------------------------------------------------
    //  ENGINE ENTRIES
    // ---------------------------------------------------------------------

    /**
     * The engine's message entry, callable from any thread: handled on the main thread.
     */
    public static void sendMessage(int what, String param) {
        if (instance == null) return;
        // The param goes into the message's bundle under "param", where handleMessage and
        // onHandleMessage read it.
        Message msg = instance.mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * The engine's string query entry.
     */
    public static String getRetString(int what, String param) {
        return instance == null ? "" : instance.onHandleRetStringMessage(what, param);
    }

    /**
     * Answers the engine through the host.
     */
    public static void call_cpp_back(int value, String text, int code) {
        // Calls made before start are dropped without a log.
        if (instance == null) return;
        LogUtils.D("call_cpp_back " + value + "," + text + "," + code);
        instance.activityInterface.onCppCallback(value, text, code);
    }

    /**
     * Gives the message to the plug-in first; what it leaves unhandled (returns false) falls to
     * the base's more-games button.
     */
    public void handleMessage(Message msg) {
        // Returning true stops the message here. Unhandled codes other than 19 and 20 are ignored.
        if (onHandleMessage(msg)) return;
        if (msg.what == MSG_SHOW_MORE_GAME) {
            showMoreGameButton(msg.getData().getString("param"));
        } else if (msg.what == MSG_HIDE_MORE_GAME) {
            hideMoreGameButton();
        }
    }

    /**
     * An override that does not fall back to this method loses MSG_BUY and MSG_EXIT.
     */
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BUY:
                requestIap(msg.getData().getString("param"));
                return true;
            case MSG_EXIT:
                // The message is consumed even when canExitGame refuses.
                if (canExitGame()) getActivity().finish();
                return true;
        }
        return false;
    }

    /**
     * Returns an empty string for every query unless a plug-in overrides it.
     */
    protected String onHandleRetStringMessage(int what, String param) {
        return "";
    }

    // ---------------------------------------------------------------------
    //  AD LAYER AND MORE GAMES
    // ---------------------------------------------------------------------

    /**
     * The layer laid over the game that holds the banner and the more-games button.
     */
    public RelativeLayout getAbsLayout() {
        // Created on first use and added over the content once. Later calls return the same layer.
        if (mAbsLayout == null) {
            mAbsLayout = new RelativeLayout(getActivity());
            getActivity().addContentView(mAbsLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mAbsLayout;
    }

    private void showMoreGameButton(String param) {
        // The button is created and added only once. Later shows just move it and make it visible
        // again.
        if (mMoreGameButton == null) {
            mMoreGameButton = new Button(getActivity());
            mMoreGameButton.setText(R.string.more_games);
            mMoreGameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getPlatformMoreGameUrl())));
                }
            });
            getAbsLayout().addView(mMoreGameButton);
        }
        // Uses new params on each show. When the param cannot be read the margins stay 0, which
        // puts the button at the top left. Example: "120.7, 40" gives left 120 and top 40, because
        // the cast truncates.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            String[] xy = param.split(",");
            lp.leftMargin = (int) Float.parseFloat(xy[0].trim());
            lp.topMargin = (int) Float.parseFloat(xy[1].trim());
        } catch (RuntimeException e) {
            LogUtils.D("More Game Button At Top Left: " + param);
        }
        mMoreGameButton.setLayoutParams(lp);
        mMoreGameButton.setVisibility(View.VISIBLE);
    }

    public void hideMoreGameButton() {
        // GONE keeps the button in the layer for reuse while taking no space.
        if (mMoreGameButton != null) mMoreGameButton.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------------
    //  DEVICE
    // ---------------------------------------------------------------------

    /**
     * The channel set in the manifest's meta-data "fenvabex_channel".
     */
    public String getAppFenvabexChannel() {
        // Returns an empty string instead of null when the meta-data is missing.
        String channel = getMetaData(getActivity(), "fenvabex_channel");
        return channel == null ? "" : channel;
    }

    /**
     * A string meta-data of the app's manifest, or null.
     */
    public static String getMetaData(Context context, String name) {
        // Returns null when the package is not found, when the manifest has no meta-data, or when
        // the named value is missing or not a string.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("No Meta-Data " + name + ": " + e);
            return null;
        }
    }

    /**
     * The screen size in dp.
     */
    public Point getScreenSize() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Divides the pixel size by the density and rounds. Example: 1080 × 1920 px at density 3
        // gives 360 × 640 dp.
        return new Point(Math.round(metrics.widthPixels / metrics.density),
                Math.round(metrics.heightPixels / metrics.density));
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive values. Example: 50 dp at density 2.625 gives
        // 131.25, plus 0.5, cast to 131 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------------
    //  LIFECYCLE, forwarded by the host
    // ---------------------------------------------------------------------

    public void onPause() {
        onPausedTime = System.currentTimeMillis();
        onActivityPause();
    }

    public void onResume() {
        onResumeTime = System.currentTimeMillis();
        onActivityResume();
    }

    public void onStart() {
        onActivityStart();
    }

    public void onStop() {
        onActivityStop();
    }

    public void onDestroy() {
        // onDestroy only releases in-app billing and calls no other hook.
        unRegisterIap();
    }

    /**
     * Called by start. unRegisterIap is called by onDestroy, and requestIap receives the product
     * id of each MSG_BUY.
     */
    public abstract void registerIap();

    protected abstract void requestIap(String productId);

    public abstract void unRegisterIap();

    public abstract void registerNotification();

    public abstract void extractObbFile();

    /**
     * Decides whether MSG_EXIT finishes the activity.
     */
    protected abstract boolean canExitGame();

    /**
     * The link the more-games button opens on a tap.
     */
    protected abstract String getPlatformMoreGameUrl();

    public abstract String getPlatformName();

    public abstract String getStoreName();

    /**
     * Called last in start, after IAP and notifications are registered.
     */
    protected abstract void onActivityCreate();

    protected abstract void onActivityPause();

    protected abstract void onActivityResume();

    protected abstract void onActivityStart();

    protected abstract void onActivityStop();
}
