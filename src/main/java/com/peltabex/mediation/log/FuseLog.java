/*
 * Passes tagged verbose, debug and error messages straight to android.util.Log, so the library
 * logs through one class.
 */
package com.peltabex.mediation.log;

import android.util.Log;

/**
 * The library's log, written to android.util.Log at the given level.
 */
public class FuseLog {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
