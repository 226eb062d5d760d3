package com.ironsource.adqualitysdk.sdk.tracking;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// One web view's tracker, and the JavaScript interface through which its page reports that its layout changed.
public final class WebViewTracker {
    private final WebView webView;
    private final AdSettings.Config config = new AdSettings.Config();
    private final List<LayoutListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean tracking;

    private WebViewTracker(WebView webView) {
        this.webView = webView;
    }

    static WebViewTracker create(WebView webView, String name) {
        WebViewTracker tracker = new WebViewTracker(webView);
        webView.addJavascriptInterface(tracker, name);
        return tracker;
    }

    // Called by the page, on a thread of the web view's bridge.
    @JavascriptInterface
    public void onLayoutChanged() {
        tracking = true;
        webView.post(() -> {
            for (LayoutListener listener : listeners) {
                listener.onLayoutChanged(webView);
            }
        });
    }

    void attachListener(LayoutListener listener) {
        listeners.add(listener);
    }

    void detachListener(LayoutListener listener) {
        listeners.remove(listener);
    }

    WebView getWebView() {
        return webView;
    }

    AdSettings.Config getConfig() {
        return config;
    }

    boolean isTracking() {
        return tracking;
    }

    // Waits for the page's next report before the view is tracked again.
    void refresh() {
        tracking = false;
    }
}
