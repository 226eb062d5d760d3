/*
 * Holds one MAX native ad slot: the rendered ad views plus a first-in, first-out queue of loaded
 * ads and their units. AddAd replaces the child view at once, so the slot displays the most
 * recently loaded view, while ShowAd and RefreshAds only track which queued ad counts as shown.
 * Its queue handling matches the Google ad container: units move to an unloaded list when shown
 * and are handed back for reloading.
 */
package com.norbenex.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import java.util.ArrayList;
import java.util.Date;

public class AppLovinNativeAdView extends FrameLayout {
    private static final String TAG = "AppLovinNativeAdView";
    /**
     * These constants also serve as the slot ids passed to Init.
     */
    public static final int SMALL_AD = 0;
    public static final int MEDIUM_AD = 1;
    private int id;

    private MaxAd showingAd;
    /**
     * ads, adViews and loadedAdUnits are appended together in AddAd; adViews is never trimmed.
     */
    private final ArrayList<MaxAd> ads = new ArrayList<>();
    private final ArrayList<MaxNativeAdView> adViews = new ArrayList<>();
    private final ArrayList<String> unloadedAdUnits = new ArrayList<>();
    private final ArrayList<String> loadedAdUnits = new ArrayList<>();
    private long showTime;
    public boolean clicked;

    public AppLovinNativeAdView(Context context) {
        super(context);
    }
    
    public AppLovinNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppLovinNativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void Init(int id) {
        this.id = id;
    }

    public int GetId() {
        return id;
    }

    /**
     * Oldest unloaded unit, or "" when none are waiting.
     */
    public String PopUnloadedAdUnits() {
        if (!unloadedAdUnits.isEmpty())
            return unloadedAdUnits.remove(0);
        return "";
    }

    public void AddAd(MaxAd ad, MaxNativeAdView adView, String adUnit) {
        // Removing every child first leaves exactly one ad view attached.
        removeAllViews();

        addView(adView);
        
        adViews.add(adView);
        ads.add(ad);
        loadedAdUnits.add(adUnit);
        unloadedAdUnits.remove(adUnit);
    }

    public boolean HaveAd() {
        Log.d(TAG, "HaveAd "+ ads.size() +"|"+ (showingAd != null));
        return !ads.isEmpty() || showingAd != null;
    }

    /**
     * Only the position and size are applied. The cast requires FrameLayout.LayoutParams from the
     * parent, and the values are in pixels.
     */
    public void UpdateInfo(int top, int left, int width, int height, String textColor, String ctaTextColor){
        
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        setLayoutParams(layoutParams);
    }

    public boolean IsShowing() {
         return getVisibility() == VISIBLE;
    }

    /**
     * An ad is taken from the queue only when none is marked shown; otherwise the slot is simply
     * made visible again.
     */
    public void ShowAd() {
        Log.d(TAG, id + ":ShowAd");
        if (showingAd == null && !ads.isEmpty()) {
            showTime = new Date().getTime();
            unloadedAdUnits.add(loadedAdUnits.remove(0));
            showingAd = ads.remove(0);
            Log.d(TAG, id + ":ShowAd update show ads");
        }

        if (showingAd != null) {
            setVisibility(VISIBLE);
        }
    }

    public void HideAd() {
        setVisibility(GONE);
    }

    public long GetShowTime() {
        return showTime;
    }

    /**
     * Clears the shown ad and the click flag and returns a unit for the helper to reload, or "" if
     * there was no shown ad or no unit waiting.
     */
    public String RefreshAds() {
        if (showingAd == null)
            return "";

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
        }, 500);
        showingAd = null;
        clicked = false;
        return PopUnloadedAdUnits();
    }
}
