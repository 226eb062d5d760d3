/*
 * Tests UrlWebViewTracker in Robolectric on two web views added to an activity's content view.
 * Each test builds a tracker whose key, AdLayout, is also the log tag, and reads its reports back
 * from ShadowLog. A page report goes through the JavaScript interface named AdQuality, whose
 * onLayoutChanged posts to the main looper, so the looper is idled before the logs are read. The
 * tests cover tracking until release, collecting and cleaning data, the trackInvisible and enabled
 * switches, and tracking one view twice.
 */
package com.ironsource.adqualitysdk.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlWebViewTrackerTest {
    private static final String KEY = "AdLayout";
    private WebView first;
    private WebView second;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        first = new WebView(activity);
        second = new WebView(activity);
        content.addView(first);
        content.addView(second);
        // Runs whatever the new views posted and clears the log, so every AdLayout count in the
        // tests starts from zero.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
    }

    private static WebViewTracker bridge(WebView webView) {
        // The cast holds because WebViewTracker.create registers a WebViewTracker on the web view
        // under this name.
        return (WebViewTracker) shadowOf(webView).getJavascriptInterface("AdQuality");
    }

    // The page's report through its JavaScript interface; returns the reports logged for it.
    private static List<ShadowLog.LogItem> pageReports(WebView webView) {
        // Clearing first means the returned list holds only this report's lines; the idle is
        // needed because onLayoutChanged posts its listener calls instead of running them at once.
        ShadowLog.clear();
        bridge(webView).onLayoutChanged();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(KEY);
    }

    @Test
    public void tracksWebViewsAndTheirLayoutUntilReleased() {
        UrlWebViewTracker tracker = new UrlWebViewTracker(KEY, List.of(), true, false, false);
        tracker.trackWebViews(Arrays.asList(first, second));
        // The first web view in the list becomes the active one, and its bridge refers back to it.
        assertSame(first, tracker.getWebView());
        assertSame(first, bridge(first).getWebView());

        assertEquals(1, pageReports(second).size());
        ShadowLog.clear();
        // This direct layout change is logged only because the page has already reported once; the
        // view is shown, so the line ends in " visible".
        tracker.onLayoutChange(second, 0, 0, 10, 10, 0, 0, 0, 0);
        assertEquals(1, ShadowLog.getLogsForTag(KEY).size());
        assertTrue(ShadowLog.getLogsForTag(KEY).get(0).msg.endsWith(" visible"));

        tracker.release();
        assertNull(tracker.getWebView());
        // After release the page's report logs nothing.
        assertTrue(pageReports(first).isEmpty());
    }

    @Test
    public void reportsDataAndCleansIt() throws Exception {
        UrlWebViewTracker tracker = new UrlWebViewTracker(KEY, List.of(), true, false, false);
        tracker.setPageUrl("https://game.example/lobby");
        // With a null user tag, getPageUrl returns the URL set just before.
        assertEquals("https://game.example/lobby", tracker.getPageUrl(null));
        // The legacy key is put in beforehand to show that cleanData removes it even though
        // collectData did not add it.
        JSONObject data = new JSONObject().put(JsonKeys.legacyKey, "old");
        tracker.collectData(data, first, "https://ads.example/a");
        assertTrue(data.getBoolean(JsonKeys.attachedKey));
        assertEquals("https://game.example/lobby", data.getString(JsonKeys.pageUrlKey));

        // Cleaning removes legacy and pageUrl but keeps attached.
        tracker.cleanData(data, first, "https://ads.example/a");
        assertFalse(data.has(JsonKeys.legacyKey));
        assertFalse(data.has(JsonKeys.pageUrlKey));
        assertTrue(data.has(JsonKeys.attachedKey));
    }

    @Test
    public void aViewOutOfSightIsRefreshedAndReportedOnlyWhenTrackInvisible() {
        second.setVisibility(View.GONE);
        UrlWebViewTracker skipping = new UrlWebViewTracker(KEY, List.of(), true, false, false);
        // With trackInvisible false the hidden view's report logs nothing; the tracking flag that
        // onLayoutChanged set is false again afterwards.
        skipping.trackWebView(second);
        assertTrue(pageReports(second).isEmpty());
        assertFalse(bridge(second).isTracking());
        skipping.release();

        UrlWebViewTracker reporting = new UrlWebViewTracker(KEY, List.of(), true, false, true);
        reporting.trackWebView(second);
        List<ShadowLog.LogItem> reports = pageReports(second);
        assertEquals(1, reports.size());
        // With trackInvisible true the same report is logged, marked invisible, and the flag is
        // reset in the same way.
        assertTrue(reports.get(0).msg.endsWith(" invisible"));
        assertFalse(bridge(second).isTracking());
    }

    @Test
    public void nothingIsReportedBeforeThePagesReportOrWhenDisabled() {
        UrlWebViewTracker tracker = new UrlWebViewTracker(KEY, List.of(), true, false, true);
        tracker.trackWebView(first);
        // Before the page's first report, a layout change logs nothing even with trackInvisible
        // on.
        tracker.onLayoutChange(first, 0, 0, 10, 10, 0, 0, 0, 0);
        assertTrue(ShadowLog.getLogsForTag(KEY).isEmpty());

        // enabled is false, so even a page report logs nothing.
        UrlWebViewTracker disabled = new UrlWebViewTracker(KEY, List.of(), false, false, true);
        disabled.trackWebView(second);
        assertTrue(pageReports(second).isEmpty());
    }

    @Test
    public void theSameWebViewTrackedTwiceKeepsOneTracker() {
        UrlWebViewTracker tracker = new UrlWebViewTracker(KEY, List.of(), true, false, false);
        tracker.trackWebView(first);
        WebViewTracker bridge = bridge(first);
        // Tracking the view again, alone or twice in one list, keeps the same bridge, and one
        // report still yields exactly one line.
        tracker.trackWebViews(Arrays.asList(first, first));
        assertSame(bridge, bridge(first));
        assertEquals(1, pageReports(first).size());
    }
}
