package wj.utils;

import android.app.Activity;

/**
 * What the plug-in needs from its host, the game's Activity: the Activity itself, whether the
 * engine is Unity, and where the plug-in's answers to the engine are delivered.
 */
public interface WJUtilsInterface {
    /**
     * ExampleHost answers true, as a Unity game's Activity would.
     */
    boolean isUnity();

    Activity getActivity();

    /**
     * Receives WJUtils.call_cpp_back(value, text, code); the codes are listed in the README.
     */
    void onCppCallback(int value, String text, int code);
}
