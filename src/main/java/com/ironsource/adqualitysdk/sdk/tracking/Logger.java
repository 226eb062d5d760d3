/*
 * Passes messages to android.util.Log under the caller's tag: LayoutTracker sends view positions
 * through info(), and ErrorLogger sends caught errors through error().
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.util.Log;

final class Logger {
    static void info(String tag, String message) {
        Log.i(tag, message);
    }

    static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
