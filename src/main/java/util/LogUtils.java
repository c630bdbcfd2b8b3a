/*
 * Forwards error and debug messages to Android's Log under the given tag.
 */
package util;

import android.util.Log;

public class LogUtils {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
