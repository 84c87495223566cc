/*
 * Thin wrappers over android.util.Log that use one fixed tag, except for the overload that takes
 * its own tag.
 */
package core;

import android.util.Log;

public class Logger {
    private static final String TAG = "FastCharger";

    public static void debug(Throwable throwable) {
        // The throwable is passed as well, so its stack trace is logged; String.valueOf turns a
        // null into "null".
        Log.d(TAG, String.valueOf(throwable), throwable);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
