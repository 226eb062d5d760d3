package com.ironsource.adqualitysdk.sdk.tracking;

// The settings that ads are tracked with.
final class AdSettings {
    // The settings that one web view is tracked with.
    static final class Config {
    }
}
