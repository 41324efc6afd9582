/*
 * Three pass-throughs to android.util.Log at different levels; log writes at verbose level, which
 * is below debug.
 */
package app.core;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log.
 */
public class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }
}
