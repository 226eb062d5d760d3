/*
 * Tests the static AppLovinAdsHelper against the applovin_native_ads layout. The helper keeps its
 * loaders, pending requests, current loader and refresh delay in static fields, so setUp resets
 * them before each test. Loads run one at a time through the main looper, so tests idle it before
 * checking readiness. Each loaded ad is reported to the game as a UnityPlayer log line
 * VGame_NativeAppLovin.OnNativeAdLoaded(type), and the tests count these lines. The cases cover
 * hidden views after Init, sequential loading, failure and retry, empty units, placement, when the
 * container hides, and when a hide reloads.
 */
package com.norbenex.applovin;

import static com.norbenex.applovin.AppLovinNativeAdView.MEDIUM_AD;
import static com.norbenex.applovin.AppLovinNativeAdView.SMALL_AD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.norbenex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Static state survives from one test to the next, so it is cleared here; a zero delay
        // makes each hide reload at once unless a test sets a delay.
        AppLovinAdsHelper.adLoaders.clear();
        AppLovinAdsHelper.pendingNativeAdLoadRequests.clear();
        AppLovinAdsHelper.loadingAdLoader = null;
        AppLovinAdsHelper.SetDelayRefresh(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout goes in before Init, which then runs on this activity for every test.
        activity.setContentView(R.layout.applovin_native_ads);
        AppLovinAdsHelper.Init(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int messagesToGame(String message) {
        // Counts exact message matches only, so a notice for one type never counts toward another.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.equals("VGame_NativeAppLovin.OnNativeAdLoaded(" + message + ")")) {
                count++;
            }
        }
        return count;
    }

    private static void show(int type) {
        // Puts the view 60 from the top and 10 from the left, at 300x250.
        AppLovinAdsHelper.ShowNativeAds(type, 60, 10, 300, 250, "#000000", "#FFFFFF");
    }

    private void loadAndShowBoth() {
        // Idling first means both units are ready; a show before that does nothing, as
        // showPlacesTheReadyView checks.
        AppLovinAdsHelper.InitNativeAds(new String[]{"small-1"}, new String[]{"medium-1"});
        idle();
        show(SMALL_AD);
        show(MEDIUM_AD);
    }

    // Hides the view and returns how many ads the game has been told of for its type.
    private static int hideAndCountLoads(int type) {
        // The idle lets any reload finish before counting, and the count is cumulative for the
        // whole test, including the first load.
        AppLovinAdsHelper.HideNativeAds(type);
        idle();
        return messagesToGame("" + type);
    }

    @Test
    public void initSetsUpHiddenViewsOfEachType() {
        assertEquals(View.GONE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
        assertEquals(SMALL_AD, AppLovinAdsHelper.smallNativeAdContainer.GetId());
        assertEquals(MEDIUM_AD, AppLovinAdsHelper.mediumNativeAdContainer.GetId());
        assertFalse(AppLovinAdsHelper.smallNativeAdContainer.IsShowing());
        assertFalse(AppLovinAdsHelper.mediumNativeAdContainer.IsShowing());
    }

    @Test
    public void loadsOneAtATimeAndTellsTheGame() {
        // Right after InitNativeAds one loader is in flight and the medium request waits in the
        // pending queue, with no loader yet for medium-1.
        AppLovinAdsHelper.InitNativeAds(new String[]{"small-1"}, new String[]{"medium-1"});
        assertNotNull(AppLovinAdsHelper.loadingAdLoader);
        assertEquals(1, AppLovinAdsHelper.pendingNativeAdLoadRequests.size());
        assertFalse(AppLovinAdsHelper.adLoaders.containsKey("medium-1"));

        // Idling lets the small load finish and the queued medium load start and finish; each type
        // is reported once and the queue is empty.
        idle();
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(SMALL_AD));
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(MEDIUM_AD));
        assertEquals(1, messagesToGame("0"));
        assertEquals(1, messagesToGame("1"));
        assertTrue(AppLovinAdsHelper.pendingNativeAdLoadRequests.isEmpty());
    }

    @Test
    public void aFailedLoadLetsTheNextOneGo() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, both loads fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppLovinAdsHelper.InitNativeAds(new String[]{"small-1"}, new String[]{"medium-1"});
        idle();
        // A failure still releases the queue: the medium loader is created and no request is left
        // pending.
        assertTrue(AppLovinAdsHelper.adLoaders.containsKey("medium-1"));
        assertTrue(AppLovinAdsHelper.pendingNativeAdLoadRequests.isEmpty());
        assertFalse(AppLovinAdsHelper.IsNativeAdsReady(SMALL_AD));
        assertEquals(0, messagesToGame("0"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, moving the looper clock by LOAD_RETRY_DELAY milliseconds runs
        // the retries, and both types become ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppLovinAdsHelper.LOAD_RETRY_DELAY));
        assertTrue("the failed units are loaded again later", AppLovinAdsHelper.IsNativeAdsReady(SMALL_AD));
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(MEDIUM_AD));
    }

    @Test
    public void anEmptyUnitIsLoggedAndSkipped() {
        // The empty unit is logged once and skipped, and the following unit still loads and is
        // reported for its type.
        AppLovinAdsHelper.InitNativeAds(new String[]{"", "small-1"}, new String[0]);
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinAdsHelper").stream()
                .filter(item -> item.msg.equals("LoadAds_Internal adUnit length is 0")).count());
        assertTrue(AppLovinAdsHelper.IsNativeAdsReady(SMALL_AD));
        assertEquals(1, messagesToGame("0"));
    }

    @Test
    public void showPlacesTheReadyView() {
        // Before any load, a show leaves both the view and the container hidden.
        show(SMALL_AD);
        assertFalse(AppLovinAdsHelper.smallNativeAdContainer.IsShowing());
        assertEquals(View.GONE, AppLovinAdsHelper.nativeAdContainer.getVisibility());

        loadAndShowBoth();
        AppLovinNativeAdView medium = AppLovinAdsHelper.mediumNativeAdContainer;
        // The show arguments appear as the view's top and left margins and its size.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) medium.getLayoutParams();
        assertTrue(medium.IsShowing());
        assertEquals(60, params.topMargin);
        assertEquals(10, params.leftMargin);
        assertEquals(300, params.width);
        assertEquals(250, params.height);
        assertEquals(View.VISIBLE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
    }

    @Test
    public void containerHidesOnlyWhenNeitherViewShows() {
        // The container stays visible while the medium view still shows and goes GONE only after
        // both views are hidden.
        loadAndShowBoth();
        AppLovinAdsHelper.HideNativeAds(SMALL_AD);
        assertFalse(AppLovinAdsHelper.smallNativeAdContainer.IsShowing());
        assertEquals(View.VISIBLE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
        AppLovinAdsHelper.HideNativeAds(MEDIUM_AD);
        assertEquals(View.GONE, AppLovinAdsHelper.nativeAdContainer.getVisibility());
    }

    @Test
    public void hideReloadsUnlessWithinTheDelayAndNotClicked() throws InterruptedException {
        loadAndShowBoth();
        // One load plus an immediate reload on hide, because the delay is zero, gives 2.
        assertEquals("no delay: reloaded", 2, hideAndCountLoads(SMALL_AD));

        // With a 1 s delay, hiding the freshly shown ad keeps it, so the count stays at 2.
        AppLovinAdsHelper.SetDelayRefresh(1);
        show(SMALL_AD);
        assertEquals("within the delay: kept", 2, hideAndCountLoads(SMALL_AD));

        // A clicked ad reloads even inside the delay: the medium count goes from 1 to 2.
        AppLovinAdsHelper.mediumNativeAdContainer.getChildAt(0).performClick();
        assertEquals("within the delay but clicked: reloaded", 2, hideAndCountLoads(MEDIUM_AD));

        // Thread.sleep waits real time, and 1100 ms is past the 1 s delay, so this hide reloads
        // the small ad and its count reaches 3.
        Thread.sleep(1100);
        show(SMALL_AD);
        assertEquals("after the delay: reloaded", 3, hideAndCountLoads(SMALL_AD));
    }
}
