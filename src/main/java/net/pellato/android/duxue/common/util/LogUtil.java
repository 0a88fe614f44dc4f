/*
 * Thin wrappers over Android's Log at four levels, taking the same tag and message.
 */
package net.pellato.android.duxue.common.util;

import android.util.Log;

public class LogUtil {

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null message still gets
        // logged.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

}
