/*
 * Runs the plug-in's ad classes under Robolectric as a game and its caller would, and prints each
 * state to standard output instead of asserting it. The single test builds one activity with the
 * applovin_native_ads layout and then runs three steps on it in order. First, AppLovinAdsHelper
 * loads, shows, hides, reloads and retries a unit while offline. Next, a NativeAdViewContainer is
 * filled with two NativeAd objects and shows them one after the other. Last, a UrlWebViewTracker
 * follows two web views and their pages' layout reports. Results arrive as ShadowLog lines, so
 * each step runs the main looper and then reads and clears the lines of one tag.
 */
package com.norbenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.adqualitysdk.sdk.tracking.UrlWebViewTracker;
import com.ironsource.adqualitysdk.sdk.tracking.WebViewTracker;
import com.norbenex.admob.NativeAdViewContainer;
import com.norbenex.applovin.AppLovinAdsHelper;
import com.norbenex.applovin.AppLovinNativeAdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

// Plays the Unity game's part, and the caller that loads AdMob ads, on the plug-in's real classes.
// Run it with: mvn -q test -Dtest=NativeAdsExample
@RunWith(RobolectricTestRunner.class)
public class NativeAdsExample {
    /**
     * The one activity all three steps share: appLovin relies on its applovin_native_ads layout,
     * and the other steps add their views to its content view.
     */
    private Activity activity;
    private int logsShown;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through to resumed; the layout goes in before any helper call
        // because printViews looks up its views by id.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.applovin_native_ads);
        appLovin();
        adMob();
        tracker();
    }

    private void appLovin() {
        System.out.println("== AppLovin: the game's calls");
        AppLovinAdsHelper.Init(activity);
        // The empty small unit is logged and skipped, so the small type loads from small-unit-1;
        // units load one at a time on the main looper, which is why idle() follows.
        AppLovinAdsHelper.InitNativeAds(new String[]{"", "small-unit-1"}, new String[]{"medium-unit-1", "medium-unit-2"});
        idle();
        // Only the empty-unit message is printed from this tag, while every UnityPlayer line is a
        // loaded notice sent to the game; the clear makes the next prints show only newer lines.
        printLogs("AppLovinAdsHelper", "LoadAds_Internal adUnit length is 0");
        printLogs("UnityPlayer", null);
        ShadowLog.clear();
        printViews();

        // After the type come top margin, left margin, width, height and two colours, as the
        // helper's test checks: the small view goes 40 from the top, 0 from the left, at 320x50.
        AppLovinAdsHelper.ShowNativeAds(AppLovinNativeAdView.SMALL_AD, 40, 0, 320, 50, "#000000", "#FFFFFF");
        AppLovinAdsHelper.ShowNativeAds(AppLovinNativeAdView.MEDIUM_AD, 200, 20, 300, 250, "#000000", "#FFFFFF");
        System.out.println("shown both");
        printViews();

        // The delay is in seconds, so hiding an unclicked ad within 30 s of showing it keeps that
        // ad instead of reloading it.
        AppLovinAdsHelper.SetDelayRefresh(30);
        AppLovinAdsHelper.HideNativeAds(AppLovinNativeAdView.SMALL_AD);
        System.out.println("hid the small ad within the 30 s delay: not reloaded");
        ViewGroup medium = activity.findViewById(R.id.medium_applovin_native_ad);
        // A click on the view's first child marks the ad as clicked, so the hide below reloads it
        // even inside the delay.
        medium.getChildAt(0).performClick();
        AppLovinAdsHelper.HideNativeAds(AppLovinNativeAdView.MEDIUM_AD);
        System.out.println("clicked the medium ad, then hid it: reloaded");
        idle();
        printLogs("UnityPlayer", null);
        printViews();

        ShadowLog.clear();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored at the end; setting null makes the
        // device look offline to the loader.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppLovinAdsHelper.ShowNativeAds(AppLovinNativeAdView.MEDIUM_AD, 200, 20, 300, 250, "#000000", "#FFFFFF");
        medium.getChildAt(0).performClick();
        AppLovinAdsHelper.HideNativeAds(AppLovinNativeAdView.MEDIUM_AD);
        System.out.println("offline: showed, clicked and hid the next medium ad; its reload fails");
        idle();
        // The expected failure line names medium-unit-2, the unit whose reload fails here.
        printLogs("AppLovinAdsHelper", "Native Ad Loaded Failed MaxError: no network to load medium-unit-2");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before the main looper's clock moves 30 s, so the retried load
        // that runs in that time succeeds and its notice is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        System.out.println("online again, 30 s later: the unit is loaded again");
        printLogs("UnityPlayer", null);
        printViews();
    }

    private void adMob() {
        System.out.println("== AdMob: the native ad container");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Passing content as the root gives the container layout params of the content's type, on
        // which SetDisplay sets its margins; with attachToRoot false it is added explicitly on the
        // next line.
        NativeAdViewContainer container = (NativeAdViewContainer) LayoutInflater.from(activity)
                .inflate(R.layout.admob_native_ad, content, false);
        content.addView(container);
        container.Init(2, android.R.drawable.btn_default);
        // Arguments run headline, body, call to action, advertiser, store, price, star rating,
        // icon, as the container test's assertions map them; this ad has an advertiser and an
        // icon.
        container.AddAd(new NativeAd("Puzzle Quest", "Match three gems to win.", "Install", "Norbenex Games",
                null, null, null, new NativeAd.Image(new ColorDrawable(Color.RED))), "admob-unit-1");
        // Without an advertiser but with a 4.5 rating, stars take the secondary line in place of
        // the store; the long headline is cut to its first 25 characters.
        container.AddAd(new NativeAd("Turbo Street Racing Championship 2026", null, "Play it for free now",
                null, "Google Play", "Free", 4.5, null), "admob-unit-2");
        System.out.println("have ad: " + container.HaveAd());
        // Each pass shows the next queued ad at top 10, left 20, 600x400, hides it, then
        // RefreshAds releases it and returns its unit: admob-unit-1 first, then admob-unit-2.
        for (int n = 0; n < 2; n++) {
            container.ShowAd();
            container.SetDisplay(10, 20, 600, 400, "#222222", "#FF8800");
            printAd(container);
            container.HideAd();
            System.out.println("hidden; showing: " + container.IsShowing() + "; unit to reload: " + container.RefreshAds());
        }
        // With both ads released and none shown, RefreshAds has no unit to give and returns an
        // empty string.
        System.out.println("nothing shown; unit to reload: \"" + container.RefreshAds() + "\"");
    }

    private void tracker() throws Exception {
        System.out.println("== Ad quality: web view tracking");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The tracker's target is each view's getUrl(), so both views load a page before they are
        // tracked.
        WebView first = new WebView(activity);
        WebView second = new WebView(activity);
        content.addView(first);
        content.addView(second);
        first.loadUrl("https://ads.example/first");
        second.loadUrl("https://ads.example/second");
        // Arguments are key (the log tag), URL list, enabled, flagEnabled and trackInvisible; the
        // last is true so a hidden view is still reported.
        UrlWebViewTracker tracker = new UrlWebViewTracker("AdLayout", List.of(), true, false, true);
        tracker.trackWebViews(Arrays.asList(first, second));
        // The first web view in the list becomes the active one.
        System.out.println("active web view: " + tracker.getWebView().getUrl());
        System.out.println("both pages report their layout");
        pageReports(first);
        pageReports(second);
        System.out.println("the second web view is hidden, and its page reports again");
        // Because trackInvisible is true, the hidden view's next report is logged ending in
        // "invisible" rather than dropped.
        second.setVisibility(View.GONE);
        pageReports(second);

        tracker.setPageUrl("https://game.example/lobby");
        JSONObject data = new JSONObject();
        // collectData puts attached as true and pageUrl as the page URL set above; cleanData then
        // removes pageUrl and keeps attached.
        tracker.collectData(data, first, first.getUrl());
        System.out.println("data: " + data);
        tracker.cleanData(data, first, first.getUrl());
        System.out.println("cleaned: " + data);
        // After release the active web view is null.
        tracker.release();
        System.out.println("released; active web view: " + tracker.getWebView());
    }

    private void printViews() {
        for (int type : new int[]{AppLovinNativeAdView.SMALL_AD, AppLovinNativeAdView.MEDIUM_AD}) {
            // Each type has its own view id; ready means its unit has a loaded ad, and the shared
            // container is visible only while at least one of the two views shows.
            AppLovinNativeAdView view = activity.findViewById(type == AppLovinNativeAdView.SMALL_AD
                    ? R.id.small_applovin_native_ad : R.id.medium_applovin_native_ad);
            System.out.println((type == AppLovinNativeAdView.SMALL_AD ? "small" : "medium")
                    + ": ready " + AppLovinAdsHelper.IsNativeAdsReady(type) + ", showing " + view.IsShowing());
        }
        System.out.println("container showing: " + (activity.findViewById(R.id.native_ad_container).getVisibility() == View.VISIBLE));
    }

    private void printAd(NativeAdViewContainer container) {
        RatingBar stars = container.findViewById(R.id.ad_stars);
        // When a rating is present the stars replace the secondary text, so the rating is printed
        // in its place.
        System.out.println("showing: " + container.IsShowing()
                + " | headline: " + text(container, R.id.primary)
                + " | secondary: " + (stars.getVisibility() == View.VISIBLE ? stars.getRating() + " stars" : text(container, R.id.secondary))
                + " | body: " + text(container, R.id.body)
                + " | price: " + text(container, R.id.ad_price)
                + " | button: " + text(container, R.id.ad_call_to_action));
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Absent assets are INVISIBLE and a secondary line replaced by stars is GONE; any state
        // other than VISIBLE prints "(hidden)".
        return view.getVisibility() == View.VISIBLE ? "\"" + view.getText() + "\"" : "(hidden)";
    }

    // The page's report, as its JavaScript would make it through the interface that the tracker added.
    private static void pageReports(WebView webView) {
        ((WebViewTracker) shadowOf(webView).getJavascriptInterface("AdQuality")).onLayoutChanged();
        // onLayoutChanged posts its listener calls to the web view, so nothing is logged until the
        // looper runs them.
        idle();
        printLogs("AdLayout", null);
        ShadowLog.clear();
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock, so delayed retries wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Prints the log lines of a tag (or only those with that message) written since the last ShadowLog.clear().
    private static void printLogs(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A null message prints every line of the tag.
            if (message == null || item.msg.equals(message)) {
                System.out.println(tag + ": " + item.msg);
            }
        }
    }
}
