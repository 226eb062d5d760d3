/*
 * Connects Unity calls to two AppLovin MAX native ad slots, small and medium, inside one container
 * view. Only one load runs at a time: loadingAdLoader marks a load in flight, later requests wait
 * in pendingNativeAdLoadRequests, and each load result clears the mark and starts the next
 * request. Hiding a slot refreshes it by reloading the unit of the ad it showed, unless a delay is
 * set, the minimum time has not passed and the ad was not clicked. Init must run before any other
 * method, because they all use mainActivity and the slot fields.
 */
package com.norbenex.applovin;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.unity3d.player.UnityPlayer;
import com.norbenex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AppLovinAdsHelper {
    private static final String TAG = "AppLovinAdsHelper";

    static ViewGroup nativeAdContainer;
    static AppLovinNativeAdView smallNativeAdContainer;
    static AppLovinNativeAdView mediumNativeAdContainer;

    /**
     * One loader per ad unit, reused for later loads. Its listener keeps the slot and template
     * flag from the first call made for that unit.
     */
    static HashMap<String, MaxNativeAdLoader> adLoaders = new HashMap<>();
    static ArrayList<NativeAdLoadRequest> pendingNativeAdLoadRequests = new ArrayList<>();
    
    static Activity mainActivity;

    /**
     * When true, a hidden ad stays in place until delaySeconds have passed since it was shown.
     */
    public static boolean delayRefresh;
    public static int delaySeconds;
    /**
     * Wait before retrying a failed load: 30000 ms, or 30 seconds.
     */
    static final long LOAD_RETRY_DELAY = 30000;
    
    /**
     * The slots get the ids SMALL_AD and MEDIUM_AD, and the shared container starts hidden along
     * with both slots.
     */
    public static void Init(Activity activity) {
        mainActivity = activity;
        nativeAdContainer = activity.findViewById(R.id.native_ad_container);
         nativeAdContainer.setVisibility(View.GONE);

        mediumNativeAdContainer = nativeAdContainer.findViewById(R.id.medium_applovin_native_ad);
        mediumNativeAdContainer.Init(AppLovinNativeAdView.MEDIUM_AD);
        mediumNativeAdContainer.setVisibility(View.GONE);

        smallNativeAdContainer = nativeAdContainer.findViewById(R.id.small_applovin_native_ad);
        smallNativeAdContainer.Init(AppLovinNativeAdView.SMALL_AD);
        smallNativeAdContainer.setVisibility(View.GONE);

        Display display = activity.getWindowManager().getDefaultDisplay(); 
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
    }

    public static void SetDelayRefresh(int delaySeconds) {
        AppLovinAdsHelper.delaySeconds = delaySeconds;
        // Zero or a negative value turns the delay off; 30 keeps a hidden ad unless it was shown
        // more than 30 seconds ago.
        delayRefresh = delaySeconds > 0;
    }

    public static void InitNativeAds(String[] adUnitSmalls, String[] adUnitMediums) {
        Log.d(TAG, "InitNativeAds " + adUnitSmalls.length +" - " + adUnitMediums.length);
        // With two small units and one medium unit, the first small unit starts loading and the
        // other two wait in order. This happens because LoadNativeAds_Internal sets
        // loadingAdLoader before returning.
        mainActivity.runOnUiThread(() -> {
            // Each size can have several ad units
            for (int n=0; n < adUnitSmalls.length; n++) {
               LoadNativeAds_Implement(smallNativeAdContainer, adUnitSmalls[n], false);
            } 

            for (int n=0; n < adUnitMediums.length; n++) {
               LoadNativeAds_Implement(mediumNativeAdContainer, adUnitMediums[n], true);
            } 
        });
    }

    public static boolean IsNativeAdsReady(int displayType) {
        // Any displayType other than SMALL_AD selects the medium slot.
        AppLovinNativeAdView nativeAdView = displayType == AppLovinNativeAdView.SMALL_AD? smallNativeAdContainer: mediumNativeAdContainer;
        return nativeAdView.HaveAd();
    }

    public static void ShowNativeAds(int displayType, int top, int left, int width, int height, String textColor, String ctaTextColor) {
        mainActivity.runOnUiThread(() -> {
            Log.d(TAG, displayType + ":ShowNativeAds ");

            AppLovinNativeAdView nativeAdView = displayType == AppLovinNativeAdView.SMALL_AD? smallNativeAdContainer: mediumNativeAdContainer;
            if (nativeAdView.HaveAd()) {
                nativeAdView.UpdateInfo(top, left, width, height, textColor, ctaTextColor);
                // The layout is applied before ShowAd, and the container is made visible only when
                // the slot had an ad.
                nativeAdView.ShowAd();   
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void HideNativeAds(int displayType) {
        mainActivity.runOnUiThread(() -> {
            AppLovinNativeAdView nativeAdView = displayType == AppLovinNativeAdView.SMALL_AD? smallNativeAdContainer: mediumNativeAdContainer;

            if (nativeAdView.IsShowing()) {
                nativeAdView.HideAd();
                Log.d(TAG, displayType + ":HideNativeAds");

                long timeNow = new Date().getTime();
                // The long multiplication avoids int overflow. With delaySeconds = 10, a hide 5 s
                // after showing keeps the ad, while a hide 12 s after showing, or any hide after a
                // click, refreshes it.
                if (!delayRefresh || nativeAdView.clicked || nativeAdView.GetShowTime() + (delaySeconds * 1000L) < timeNow) {
                    Log.d(TAG, displayType + ":RefreshAds");
                    String adUnit = nativeAdView.RefreshAds();
                    
                    // An empty unit means the slot had nothing to reload.
                    if (!adUnit.isEmpty())
                        LoadNativeAds_Implement(nativeAdView, adUnit, displayType != AppLovinNativeAdView.SMALL_AD);
                }
            }

            // Runs even when this slot was not showing, so the container hides whenever both slots
            // are hidden.
            if (!smallNativeAdContainer.IsShowing() && !mediumNativeAdContainer.IsShowing()) {
                nativeAdContainer.setVisibility(View.GONE);
            }
        });
    }

    static void LoadNativeAds_Implement(AppLovinNativeAdView nativeAdHandler, String adUnit, boolean useCustomTemplate) {
        Log.d(TAG, "LoadNativeAds_Implement " + nativeAdHandler.GetId()+" - " + adUnit);
        // A load already in flight sends the request to the back of the pending list.
        if (loadingAdLoader == null) {
            LoadNativeAds_Internal(nativeAdHandler, adUnit, useCustomTemplate);
        } else {
            Log.d(TAG, "Add Pending Load Ad Request " + nativeAdHandler.GetId() + " - " + adUnit);
            pendingNativeAdLoadRequests.add(new NativeAdLoadRequest(nativeAdHandler, adUnit, useCustomTemplate));
        }
    }

    static void LoadNativeAds_Internal(AppLovinNativeAdView nativeAdHandler, String adUnit, boolean useCustomTemplate) {
        // An empty unit is skipped without setting loadingAdLoader, so nothing is left waiting on
        // it.
        if (adUnit.isEmpty()) {
            Log.e(TAG, "LoadAds_Internal adUnit length is 0");
            return;
        }

        final int type = nativeAdHandler.GetId();
        final MaxNativeAdLoader adLoader;

        Log.d(TAG, "LoadAds_Internal " + nativeAdHandler.GetId() + " - " + adUnit);

        if (!adLoaders.containsKey(adUnit)) {
            adLoader = new MaxNativeAdLoader(adUnit, mainActivity);
            adLoader.setRevenueListener(new RevenueListener());
            adLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd maxAd) {
                    super.onNativeAdLoaded(nativeAdView, maxAd);
                    // The slot gets both the ad and its rendered view. Unity is then told the slot
                    // id as text, and the next pending request starts.
                    nativeAdHandler.AddAd(maxAd, nativeAdView, adUnit);
                    Log.d(TAG, "Native Ad Loaded " + type + " - " + adUnit);
                    UnityPlayer.UnitySendMessage("VGame_NativeAppLovin", "OnNativeAdLoaded", "" + type);
                    UpdatePendingNativeAdsRequests();
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    super.onNativeAdLoadFailed(adUnitId, error);
                    Log.d(TAG, "Native Ad Loaded Failed " + error);
                    // The retry goes through LoadNativeAds_Implement, so it queues if another load
                    // is running by then; the next pending request starts at once.
                    nativeAdHandler.postDelayed(() -> LoadNativeAds_Implement(nativeAdHandler, adUnit, useCustomTemplate), LOAD_RETRY_DELAY);
                    UpdatePendingNativeAdsRequests();
                }

                @Override
                public void onNativeAdClicked(MaxAd ad) {
                    super.onNativeAdClicked(ad);
                    // A click forces a refresh on the next hide, whatever the delay.
                    nativeAdHandler.clicked = true;
                    Log.d(TAG, "Native Ad Loaded Clicked");
                }

                @Override
                public void onNativeAdExpired(MaxAd ad) {
                    super.onNativeAdExpired(ad);
                    Log.d(TAG, "Native Ad Loaded Expired");
                }

            });
            adLoaders.put(adUnit, adLoader);
        } else {
            adLoader = adLoaders.get(adUnit);
        }
        // The in-flight mark is set before loadAd, so any request arriving before the callback is
        // queued.
        loadingAdLoader = adLoader;
        adLoader.loadAd();
    }


    private static class RevenueListener implements MaxAdRevenueListener {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
        }
    }

    public static class NativeAdLoadRequest {
        public AppLovinNativeAdView adHandler;
        public String adUnit;
        public boolean useCustom;

        NativeAdLoadRequest(AppLovinNativeAdView adHandler, String adUnit, boolean useCustom) {
            this.adHandler = adHandler;
            this.adUnit = adUnit;
            this.useCustom = useCustom;
        }
    }

    /**
     * Non-null while a load is outstanding; cleared at the start of
     * UpdatePendingNativeAdsRequests.
     */
    static MaxNativeAdLoader loadingAdLoader;
    static void UpdatePendingNativeAdsRequests() {
        NativeAdLoadRequest nativeAdLoadRequest = null;

        loadingAdLoader = null;
        // Requests with empty units are discarded until a non-empty one is found. For a queue of
        // ["", ""], both are removed, and the last one reaches LoadNativeAds_Internal, which logs
        // it and returns.
        while(!pendingNativeAdLoadRequests.isEmpty()) {
            nativeAdLoadRequest = pendingNativeAdLoadRequests.remove(0);
            if (!nativeAdLoadRequest.adUnit.isEmpty()) {
                break;
            }
        }
        
        if (nativeAdLoadRequest != null) {
            LoadNativeAds_Internal(nativeAdLoadRequest.adHandler, nativeAdLoadRequest.adUnit, nativeAdLoadRequest.useCustom);
        } 
    }

}
