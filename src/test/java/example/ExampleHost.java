/*
 * Every lifecycle callback is passed on to the plug-in, and every engine callback is kept in
 * arrival order in callbacks for tests to assert on.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.fenvabex.utils.LBGoogleFamilyUtils;

import java.util.ArrayList;
import java.util.List;

import wj.utils.WJUtilsInterface;

/**
 * The host's part, as a game's Activity plays it: creates the plug-in, starts it with itself,
 * forwards its lifecycle and prints what the plug-in sends back to the engine.
 */
public class ExampleHost extends Activity implements WJUtilsInterface {
    /**
     * Each entry has the form value,text,code, which is what the tests compare against.
     */
    public final List<String> callbacks = new ArrayList<>();
    public LBGoogleFamilyUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new plug-in instance is created for each Activity instance, so a re-created Activity
        // starts it afresh.
        utils = new LBGoogleFamilyUtils();
        utils.start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        utils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        utils.onResume();
    }

    @Override
    protected void onPause() {
        // The plug-in hears pause, stop and destroy before the Activity does, and start and resume
        // after it.
        utils.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        utils.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        utils.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean isUnity() {
        return true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCppCallback(int value, String text, int code) {
        String callback = value + "," + text + "," + code;
        System.out.println("engine <- " + callback);
        callbacks.add(callback);
    }
}
