/*
 * A small replacement for the open-source OpenUDID library, which no registry serves: sync makes
 * a random id once and keeps it in the app's preferences; getOpenUDID returns it (null before
 * sync).
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            id = hex.toString();
            prefs.edit().putString(KEY, id).apply();
        }
        openUDID = id;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
