package com.ironsource.adqualitysdk.sdk.tracking;

import android.webkit.WebView;

import java.util.List;

// The web view tracker whose target is the URL that the web view shows.
public class UrlWebViewTracker extends AbstractWebViewTracker<String> {

    public UrlWebViewTracker(String key, List<String> urlList, boolean enabled,
                             boolean flagEnabled, boolean trackInvisible) {
        configure(key, urlList, enabled, flagEnabled, trackInvisible);
    }

    @Override
    String resolveTarget(WebView webView) {
        return webView.getUrl();
    }
}
