/*
 * Tests NativeAdViewContainer after it is inflated from admob_native_ad into an activity's content
 * view. Ads are NativeAd objects built directly; as the assertions map them, the arguments are
 * headline, body, call to action, advertiser, store, price, star rating and icon. AddAd queues an
 * ad with its unit, ShowAd puts the queued ad on screen, and SetDisplay places it and sets its
 * colours. HideAd takes it off screen, and RefreshAds releases the shown ad and returns the unit
 * to reload. The tests check which views show each asset, how long texts are cut, and when a
 * released ad is freed.
 */
package com.norbenex.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.norbenex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewContainerTest {
    private NativeAdViewContainer container;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view as root gives FrameLayout params, which the placement test casts and
        // reads.
        container = (NativeAdViewContainer) LayoutInflater.from(activity).inflate(R.layout.admob_native_ad, content, false);
        content.addView(container);
        container.Init(3, android.R.drawable.btn_default);
    }

    private TextView text(int id) {
        return container.findViewById(id);
    }

    private void show(NativeAd ad) {
        // Queues the ad under one unit and shows it at once.
        container.AddAd(ad, "unit");
        container.ShowAd();
    }

    @Test
    public void showsAndPlacesAQueuedAd() {
        assertFalse(container.HaveAd());
        Drawable icon = new ColorDrawable(Color.RED);
        // The headline, body and call to action go to primary, body and the button; advertiser
        // "Norbenex" goes to secondary, "1.99" to price and the drawable to the icon.
        container.AddAd(new NativeAd("Puzzle Quest", "Match three.", "Install", "Norbenex", null, "1.99", null,
                new NativeAd.Image(icon)), "unit-1");
        assertTrue(container.HaveAd());

        container.ShowAd();
        // Top margin 10, left margin 20, width 600, height 400; the first colour is the headline's
        // text colour and the second the button's.
        container.SetDisplay(10, 20, 600, 400, "#222222", "#FF8800");
        assertTrue(container.IsShowing());
        assertTrue(container.GetShowTime() > 0);
        assertEquals("Puzzle Quest", text(R.id.primary).getText().toString());
        assertEquals("Norbenex", text(R.id.secondary).getText().toString());
        // With no rating the stars stay GONE and the advertiser fills the secondary line.
        assertEquals(View.GONE, container.findViewById(R.id.ad_stars).getVisibility());
        assertEquals("Match three.", text(R.id.body).getText().toString());
        assertEquals("1.99", text(R.id.ad_price).getText().toString());
        assertEquals("Install", text(R.id.ad_call_to_action).getText().toString());
        assertEquals(icon, ((ImageView) container.findViewById(R.id.ad_app_icon)).getDrawable());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(10, params.topMargin);
        assertEquals(20, params.leftMargin);
        assertEquals(600, params.width);
        assertEquals(400, params.height);
        assertEquals(Color.parseColor("#222222"), text(R.id.primary).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF8800"), text(R.id.ad_call_to_action).getCurrentTextColor());
    }

    @Test
    public void theStoreShowsWhenThereIsNoAdvertiserAndTheRatingInItsPlace() {
        // With no advertiser, the store name fills the secondary line.
        show(new NativeAd("Racer", "Fast.", "Play", null, "Google Play", null, null, null));
        assertEquals("Google Play", text(R.id.secondary).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.secondary).getVisibility());
        // Frees the shown ad before the next one is queued and shown.
        container.RefreshAds();

        // A 4.5 rating makes the stars VISIBLE at 4.5 and the secondary line GONE.
        show(new NativeAd("Racer", "Fast.", "Play", null, "Google Play", null, 4.5, null));
        RatingBar stars = container.findViewById(R.id.ad_stars);
        assertEquals(View.GONE, text(R.id.secondary).getVisibility());
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertEquals(4.5f, stars.getRating(), 0.01f);
        container.RefreshAds();

        // A 0.0 rating counts as no rating: the stars stay GONE and, with neither advertiser nor
        // store, the secondary text is empty.
        show(new NativeAd("Racer", "Fast.", "Play", null, null, null, 0.0, null));
        assertEquals("", text(R.id.secondary).getText().toString());
        assertEquals(View.GONE, container.findViewById(R.id.ad_stars).getVisibility());
    }

    @Test
    public void cutsLongTextsAndHidesAbsentAssets() {
        // Limits traced from the expected texts: the headline is cut to 25 characters, the
        // 140-character body to 130, and the call to action and price to 15 each.
        String body = "b".repeat(140);
        show(new NativeAd("Turbo Street Racing Championship", body, "Play it for free now", "Norbenex",
                null, "Free for a limited time", null, null));
        assertEquals("Turbo Street Racing Champ", text(R.id.primary).getText().toString());
        assertEquals("Play it for fre", text(R.id.ad_call_to_action).getText().toString());
        assertEquals(body.substring(0, 130), text(R.id.body).getText().toString());
        assertEquals("Free for a limi", text(R.id.ad_price).getText().toString());
        container.RefreshAds();

        // A null body, price or icon leaves its view INVISIBLE, which keeps its space, while a
        // null call to action leaves the button with empty text.
        show(new NativeAd("Racer", null, null, "Norbenex", null, null, null, null));
        assertEquals(View.INVISIBLE, text(R.id.body).getVisibility());
        assertEquals(View.INVISIBLE, text(R.id.ad_price).getVisibility());
        assertEquals(View.INVISIBLE, container.findViewById(R.id.ad_app_icon).getVisibility());
        assertEquals("", ((Button) container.findViewById(R.id.ad_call_to_action)).getText().toString());
    }

    @Test
    public void hideThenRefreshReleasesTheShownAd() {
        // With nothing shown, RefreshAds returns an empty string.
        assertEquals("", container.RefreshAds());
        NativeAd ad = new NativeAd("Racer", null, "Play", "Norbenex", null, null, null, null);
        container.AddAd(ad, "unit-1");
        container.ShowAd();
        container.HideAd();
        assertFalse(container.IsShowing());

        // RefreshAds returns the hidden ad's unit and empties the queue.
        assertEquals("unit-1", container.RefreshAds());
        assertFalse(container.HaveAd());
        // The shown ad is freed after a delay: its headline is still there at 499 ms and null at
        // exactly 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNotNull(ad.getHeadline());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNull(ad.getHeadline());
        // The ad is already released, so a second call has no unit to return.
        assertEquals("", container.RefreshAds());
    }
}
