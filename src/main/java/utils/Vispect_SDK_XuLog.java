/*
 * Passes the tag and message straight to Android's Log.e.
 */
package utils;

import android.util.Log;

public class Vispect_SDK_XuLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
