/*
 * Tracks a set of WebViews for an ad-quality tracker: trackWebView gives each view a
 * WebViewTracker handler and a LayoutListener, then re-checks tracking on every layout change.
 * Handlers live in a WeakHashMap keyed by the view, and the first one added becomes the active
 * handler that getWebView and getConfig read from. configure must run before any view is tracked,
 * because it creates the LayoutTracker that refreshTracking notifies and sets the enabled flag
 * that gates it. collectData and cleanData forward to BaseTracker after adding an attachment flag
 * or removing a key, and release undoes all registrations. Log strings are rebuilt at run time
 * from a static character table by decryptString.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic over T, the type of the user tag that the data callbacks cast their Object argument to.
 */
public abstract class AbstractWebViewTracker<T> extends BaseTracker implements View.OnLayoutChangeListener {

    /**
     * Subclasses supply the T value for a given web view.
     */
    abstract T resolveTarget(WebView webView);

    /**
     * Both counters are static, so every instance and call updates the same pair; each update is a
     * sum modulo 128, which keeps values in 0..127, e.g. with iterationCursor at 1, collectData
     * sets iterationCounter to (1 + 97) % 128 = 98.
     */
    static int iterationCounter = 0;
    static int iterationCursor = 1;

    /**
     * Source table for decryptString; callers read a slice of it by offset and length.
     */
    private static char[] encryptedChars = {
            0x8d72, 0xed2a, 0x4d98, 0xac31, 0x0ca6, 0x6f2e, 0xcfb4, 0x2e2c, 0x8ea2, 0xc56e, 0xa536, 0x0584,
            0xe42d, 0x44ba, 0x2732, 0x87a8, 0x6630, 0xc6be, 0xa11e, 0x01bf, 0xe011, 0x4090, 0x231d, 0x839c,
            0x620e, 0x0046, 0x601c, 0xc093, 0x211b, 0x8191, 0xe215, 0x42ce, 0xa31f, 0x0387, 0x6445, 0xc48a,
            0x253e, 0x85b2, 0xe63d, 0x46ba, 0xa736, 0x07f0, 0x6821, 0xc8ab, 0x293e, 0x89ab, 0xea34, 0x4aca,
            0x0055, 0x6029, 0xc0bc, 0x215a, 0x81cc, 0xb901, 0xd95e, 0x79d6, 0x985b, 0x38d9, 0x5b47, 0xfb8c,
            0x1a59, 0xbacb, 0xdd55, 0x7dd3, 0x9c78, 0x3cbe, 0x5f51, 0xffc7, 0x1e5e, 0xbedc, 0xd121};
    private static long cipherKey = 5169313090636767357L;

    /**
     * Set only by configure.
     */
    List<String> urlList;
    boolean flagEnabled;
    private LayoutTracker layoutTracker;

    private boolean trackingEnabled;

    /**
     * Weak keys let a WebView be garbage-collected without an explicit release, and its handler
     * entry then disappears with it.
     */
    private Map<WebView, WebViewTracker> webViewHandlers;
    /**
     * One listener is added per tracked view, in tracking order, and release detaches every one of
     * them from every handler.
     */
    private List<LayoutListener> listeners;
    /**
     * Holds the first handler created after construction or after the last release; later views
     * never replace it.
     */
    private WebViewTracker activeHandler;

    private String pageUrl;

    /**
     * The view argument is cast to WebView, which throws ClassCastException for any other type;
     * the cast to T is unchecked.
     */
    @Override
    public final void collectData(JSONObject data, Object view, Object userTag) {
        iterationCounter = (iterationCursor + 97) % 128;
        fillData(data, (WebView) view, (T) userTag);
        iterationCursor = (iterationCounter + 11) % 128;
    }


    /**
     * Same casts as collectData; the work happens in stripData.
     */
    @Override
    public final void cleanData(JSONObject data, Object view, Object userTag) {
        iterationCounter = (iterationCursor + 91) % 128;
        boolean z = iterationCounter % 2 != 0;
        stripData(data, (WebView) view, (T) userTag);
        if (z) {
            ((AbstractWebViewTracker<?>) null).superHashCode();
        }
    }

    public AbstractWebViewTracker() {
        webViewHandlers = new WeakHashMap<>();
        listeners = new ArrayList<>();
    }

    /**
     * Must be called before trackWebView, because layoutTracker stays null until here and
     * refreshTracking passes every enabled refresh to it.
     */
    final void configure(String key, List<String> urlList, boolean enabled,
                         boolean flagEnabled, boolean trackInvisible) {
        trackingEnabled = enabled;
        layoutTracker = new LayoutTracker(key, trackInvisible);

        this.flagEnabled = flagEnabled;
        this.urlList = urlList;
        iterationCounter = (iterationCursor + 33) % 128;
    }

    /**
     * For each tracked view, removes this object as its layout listener and detaches every stored
     * listener from that view's handler, then clears all state so a later trackWebView starts
     * fresh and picks a new active handler.
     */
    public final void release() {
        iterationCounter = (iterationCursor + 39) % 128;
        Iterator<WebView> iterator = webViewHandlers.keySet().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                listeners.clear();
                activeHandler = null;
                webViewHandlers.clear();
                return;
            }
            iterationCounter = (iterationCursor + 105) % 128;
            WebView webView = iterator.next();
            webView.removeOnLayoutChangeListener(this);
            WebViewTracker tracker = webViewHandlers.get(webView);
            Iterator<LayoutListener> listenerIterator = listeners.iterator();
            while (listenerIterator.hasNext()) {
                iterationCounter = (iterationCursor + 83) % 128;
                if (iterationCounter % 2 == 0) {
                    tracker.detachListener(listenerIterator.next());
                    continue;
                }
                tracker.detachListener(listenerIterator.next());
                int length = ((Object[]) null).length;
            }
        }
    }

    /**
     * Returns null when nothing has been tracked since construction or the last release.
     */
    public final WebView getWebView() {
        iterationCursor = (iterationCounter + 105) % 128;
        if (this.activeHandler != null) {
            iterationCounter = (iterationCursor + 119) % 128;
            boolean z = iterationCounter % 2 != 0;
            WebView webView = this.activeHandler.getWebView();
            if (z) {
                int length = ((Object[]) null).length;
            }
            return webView;
        }
        return null;
    }

    /**
     * Delegates to the active handler; with no handler the result is null.
     */
    final AdSettings.Config getConfig() {
        iterationCounter = (iterationCursor + 3) % 128;
        boolean z = iterationCounter % 2 != 0;
        WebViewTracker activeHandler = this.activeHandler;
        if (z) {
            int r1 = 15 / 0;
            if (activeHandler == null) {
                iterationCounter = (iterationCursor + 125) % 128;
                return null;
            }
        } else if (activeHandler == null) {
            iterationCounter = (iterationCursor + 125) % 128;
            return null;
        }
        iterationCounter = (iterationCursor + 105) % 128;
        if (iterationCounter % 2 == 0) {
            return this.activeHandler.getConfig();
        }
        AdSettings.Config config = this.activeHandler.getConfig();
        int r3 = 37 / 0;
        return config;
    }

    /**
     * Null views and views already in the map are ignored, so calling this twice for one view adds
     * only one handler and one listener.
     */
    public final void trackWebView(WebView view) {
        iterationCursor = (iterationCounter + 25) % 128;
        if (view != null && !webViewHandlers.containsKey(view)) {
            iterationCursor = (iterationCounter + 69) % 128;
            WebViewTracker tracker = iterationCursor % 2 != 0 ?
                    WebViewTracker.create(view, decryptString((char) (36147 - KeyEvent.getDeadChar(0, 0)), ViewConfiguration.getFadingEdgeLength() >> 16, KeyEvent.getDeadChar(0, 0) + 9).intern()) :
                    WebViewTracker.create(view, decryptString((char) (36147 - KeyEvent.getDeadChar(0, 0)), ViewConfiguration.getFadingEdgeLength() >>> 23, 9 >> KeyEvent.getDeadChar(0, 0)).intern());
            // Keeps an existing active handler, so only the first tracked view becomes the active
            // one.
            this.activeHandler = this.activeHandler != null ? this.activeHandler : tracker;
            webViewHandlers.put(view, tracker);
            LayoutListener listener = createListener();
            listeners.add(listener);
            tracker.attachListener(listener);
            // Runs one tracking check right away, before any layout change has happened.
            refreshTracking(view);
            view.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Registered on each tracked view, so a tracked view's layout change reaches refreshTracking;
     * views not in the map are skipped.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        iterationCounter = (iterationCursor + 41) % 128;
        // Any Throwable from the refresh is caught and passed to ErrorLogger.report with false as
        // its last argument, so a layout pass never sees an exception from here.
        try {
            if (v instanceof WebView) {
                iterationCursor = (iterationCounter + 63) % 128;
                boolean z = iterationCursor % 2 != 0;
                WebView webView = (WebView) v;
                if (z) {
                    if (webViewHandlers.containsKey(webView)) {
                        refreshTracking(webView);
                    }
                } else {
                    boolean containsKey = webViewHandlers.containsKey(webView);
                    ((AbstractWebViewTracker<?>) null).superHashCode();
                    if (containsKey) {
                        refreshTracking(webView);
                    }
                }
            }
        } catch (Throwable e) {
            float complexToFloat = TypedValue.complexToFloat(0);
            String tag = decryptString((char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 50479), (Color.blue(0) + 9), (16 + ExpandableListView.getPackedPositionType(0))).intern();
            float scrollFriction = ViewConfiguration.getScrollFriction();
            ErrorLogger.report(tag, decryptString((char) (ViewConfiguration.getPressedStateDuration() >> 16), (ViewConfiguration.getFadingEdgeLength() >> 16) + 25, 24 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern(), e, false);
        }
    }

    /**
     * A null list does nothing; each element goes through trackWebView, which skips null and
     * duplicate views.
     */
    public final void trackWebViews(List<WebView> views) {
        iterationCursor = (iterationCounter + 33) % 128;
        if (iterationCursor % 2 == 0) {
            ((AbstractWebViewTracker<?>) null).superHashCode();
            if (views == null) {
                return;
            }
        } else if (views == null) {
            return;
        }
        for (WebView view : views) {
            iterationCursor = (iterationCounter + 45) % 128;
            trackWebView(view);
        }
    }

    /**
     * The anonymous listener casts the view it gets to WebView and runs the same check as a layout
     * change.
     */
    private LayoutListener createListener() {
        LayoutListener layoutListener = new LayoutListener() {
            public void onLayoutChanged(View view) {
                refreshTracking((WebView) view);
            }
        };
        iterationCounter = (iterationCursor + 55) % 128;
        if (iterationCounter % 2 == 0) {
            return layoutListener;
        }
        int r3 = 14 / 0;
        return layoutListener;
    }

    /**
     * Nothing happens unless configure enabled tracking and the view's handler reports it is
     * tracking; the view must be in the map, or the handler lookup gives null.
     */
    private void refreshTracking(WebView webView) {
        WebViewTracker webViewTracker = webViewHandlers.get(webView);
        if (trackingEnabled) {
            iterationCursor = (iterationCounter + 9) % 128;
            boolean z2 = iterationCursor % 2 == 0;
            if (z2) {
                boolean isTracking = webViewTracker.isTracking();
                int length = ((Object[]) null).length;
                if (!isTracking) {
                    return;
                }
            } else if (!webViewTracker.isTracking()) {
                return;
            }

            // A view that is not visible makes its handler refresh first, and the layout tracker
            // is notified in both cases.
            if (!ViewUtils.isVisible(webView)) {
                iterationCounter = (iterationCursor + 47) % 128;
                webViewTracker.refresh();
                iterationCounter = (iterationCursor + 5) % 128;
            }
            notifyLayoutTracker(webView);
        }
    }

    private void notifyLayoutTracker(WebView view) {
        iterationCursor = (iterationCounter + 57) % 128;
        layoutTracker.notifyView(view);
        iterationCounter = (iterationCursor + 23) % 128;
    }

    /**
     * URL-decodes the input with a charset name from the table, then parses it; an empty decoded
     * string or any exception, including invalid JSON, yields a new empty JSONObject, and the
     * exception is logged.
     */
    private static JSONObject parseJson(String jsonString) {
        JSONObject jbody;
        try {
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            String decode = URLDecoder.decode(jsonString, decryptString((char) (1 + ExpandableListView.getPackedPositionChild(0)), 48 + (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), 4 - TextUtils.indexOf("", '0', 0, 0))
                    .intern());
            if (TextUtils.isEmpty(decode)) {
                iterationCursor = (iterationCounter + 77) % 128;
                return new JSONObject();
            }
            jbody = new JSONObject(decode);
        } catch (Exception e) {
            long uptimeMillis = SystemClock.uptimeMillis();
            String tag = decryptString((char) (android.os.Process.getGidForName("") + 50480), (9 + View.MeasureSpec.getSize(0)), 17 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern();
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            Logger.error(tag, decryptString((char) (47425 + (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)), 53 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (KeyEvent.getMaxKeyCode() >> 16) + 18).intern(), e);
            return new JSONObject();
        }
        iterationCounter = (iterationCursor + 105) % 128;
        if (iterationCounter % 2 == 0) {
            return jbody;
        }
        int r6 = 74 / 0;
        return jbody;
    }

    /**
     * Stored as-is, and getPageUrl returns it for any user tag.
     */
    public final void setPageUrl(String pageUrl) {
        iterationCursor = (iterationCounter + 89) % 128;
        this.pageUrl = pageUrl;
        iterationCursor = (iterationCounter + 97) % 128;
        if (iterationCursor % 2 != 0) {
            return;
        }
        ((AbstractWebViewTracker<?>) null).superHashCode();
    }

    @Override
    public final String getPageUrl(Object userTag) {
        iterationCursor = (iterationCounter + 47) % 128;
        String str = this.pageUrl;
        iterationCursor = (iterationCounter + 31) % 128;
        if (iterationCursor % 2 != 0) {
            return str;
        }
        ((AbstractWebViewTracker<?>) null).superHashCode();
        return str;
    }

    // Stores whether the web view is currently attached to a window.
    private static void putAttachedFlag(JSONObject jsonObject, WebView webView) {
        // A null view adds nothing; otherwise the flag is true only when getWindowToken is
        // non-null, meaning the view is attached to a window.
        if (webView != null) {
            iterationCursor = (iterationCounter + 103) % 128;
            try {
                boolean attached;
                if (webView.getWindowToken() == null) {
                    attached = false;
                } else {
                    iterationCounter = (iterationCursor + 93) % 128;
                    attached = true;
                    iterationCursor = (iterationCounter + 27) % 128;
                }
                // A JSONException from put is swallowed, so the other data is still collected.
                jsonObject.put(JsonKeys.attachedKey, attached);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * The attachment flag is written before BaseTracker.collectData, so the base class already
     * sees it in the object.
     */
    public final void fillData(JSONObject data, WebView webView, T userTag) {
        iterationCursor = (iterationCounter + 119) % 128;
        putAttachedFlag(data, webView);
        super.collectData(data, webView, userTag);
        iterationCursor = (iterationCounter + 101) % 128;
    }

    private void stripData(JSONObject data, WebView webView, T userTag) {
        iterationCursor = (iterationCounter + 23) % 128;
        boolean z = iterationCursor % 2 == 0;
        // Runs before BaseTracker.cleanData, so the base step never sees this key.
        data.remove(JsonKeys.legacyKey);

        if (!z) {
            super.cleanData(data, webView, userTag);
        } else {
            super.cleanData(data, webView, userTag);
            int length = ((Object[]) null).length;
        }

        iterationCursor = (iterationCounter + 121) % 128;
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decryptString(char key, int offset, int length) {
        // The lock is needed because the loop index lives in the shared static CipherState.index,
        // and two threads decoding at once would overwrite it.
        String result;
        synchronized (CipherState.lock) {
            char[] chars = new char[length];
            CipherState.index = 0;
            while (CipherState.index < length) {
                // Output char i is table entry offset + i XORed with i times cipherKey and with
                // key, then cut to 16 bits; offset plus length must stay within the table, or the
                // read throws ArrayIndexOutOfBoundsException.
                chars[CipherState.index] = (char) (encryptedChars[CipherState.index + offset] ^ CipherState.index * cipherKey ^ key);
                CipherState.index++;
            }
            result = new String(chars);
        }
        return result;
    }

    /**
     * Returns Object's identity-based hashCode from the superclass chain.
     */
    private int superHashCode() {
        return super.hashCode();
    }

}
