package com.ironsource.adqualitysdk.sdk.tracking;

// The keys of a tracked web view's data.
final class JsonKeys {
    static final String attachedKey = "attached";
    static final String legacyKey = "legacy";
    static final String pageUrlKey = "pageUrl";
}
