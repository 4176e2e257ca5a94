/*
 * Forwards each SDK log call, with its tag and message unchanged, to the android.util.Log method
 * of the same level: i, d, w or e.
 */
package agency.deema.sdk.utils.tools;

import android.util.Log;

/**
 * The SDK's log calls, over android.util.Log.
 */
public class VastLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
