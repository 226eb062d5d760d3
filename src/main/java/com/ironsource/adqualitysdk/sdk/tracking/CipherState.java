package com.ironsource.adqualitysdk.sdk.tracking;

// The shared state of AbstractWebViewTracker.decryptString: its lock and the index of the char it decodes.
final class CipherState {
    static final Object lock = new Object();
    static int index;
}
