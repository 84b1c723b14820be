package com.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug log: writes to Log only while the app is debuggable (see checkDebuggable).
 */
public class SB_DLog {
    /**
     * This stays false until checkDebuggable runs, so every log call made before then is dropped.
     */
    private static boolean debuggable = false;

    /**
     * Reads the debuggable flag of the app's manifest and keeps it for the log calls.
     */
    public static boolean checkDebuggable(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable;
    }

    public static void d(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        if (debuggable) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (debuggable) Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (debuggable) Log.w(tag, String.valueOf(msg));
    }
}
