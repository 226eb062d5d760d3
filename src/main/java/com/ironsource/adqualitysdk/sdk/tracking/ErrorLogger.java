package com.ironsource.adqualitysdk.sdk.tracking;

// Reports a caught error; there is no server to send it to, so it goes to the log.
final class ErrorLogger {
    static void report(String tag, String message, Throwable throwable, boolean fatal) {
        Logger.error(tag, (fatal ? "fatal: " : "") + message, throwable);
    }
}
