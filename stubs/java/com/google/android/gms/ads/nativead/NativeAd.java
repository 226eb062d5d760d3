// Stand-in for Google Mobile Ads' native ad: the ad service is not part of this project.
// A caller makes one with its assets; destroy() releases them.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    private String headline;
    private String body;
    private String callToAction;
    private String advertiser;
    private String store;
    private String price;
    private Double starRating;
    private Image icon;

    /**
     * Unlike Google Mobile Ads, where NativeAd is abstract and instances come from the ad loader,
     * this stub is built directly from the given assets.
     */
    public NativeAd(String headline, String body, String callToAction, String advertiser,
                    String store, String price, Double starRating, Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.store = store;
        this.price = price;
        this.starRating = starRating;
        this.icon = icon;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStore() {
        return store;
    }

    public String getPrice() {
        return price;
    }

    public Double getStarRating() {
        return starRating;
    }

    public Image getIcon() {
        return icon;
    }

    // The stand-in's ads carry no video or other media.
    public Object getMediaContent() {
        return null;
    }

    public void destroy() {
        headline = body = callToAction = advertiser = store = price = null;
        starRating = null;
        icon = null;
    }

    /**
     * In Google Mobile Ads, Image is abstract and also gives a URI and scale; this stub holds only
     * a drawable.
     */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
