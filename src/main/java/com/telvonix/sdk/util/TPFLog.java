package com.telvonix.sdk.util;

import android.util.Log;

/**
 * Debug lines are written only after enableDebug; warnings and errors always.
 */
public class TPFLog {

    private static boolean debug;

    public static void enableDebug() {
        debug = true;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
