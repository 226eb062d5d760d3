/*
 * Inflates a native ad template and shows Google native ads in it, one at a time. Loaded ads wait
 * in a first-in, first-out queue together with the ad unit that produced each one. AddAd appends
 * to the queue. ShowAd takes the oldest ad, binds it through SetAd and moves its unit to the
 * unloaded list. RefreshAds destroys the shown ad and returns a unit to request again. The child
 * views are looked up in onFinishInflate, and Init, SetAd and SetDisplay depend on that lookup
 * having run first.
 */
package com.norbenex.admob;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.norbenex.R;
import com.norbenex.helper.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class NativeAdViewContainer extends FrameLayout {
    private static final String TAG = "NativeAdViewContainer";
    /**
     * Tag set by the caller through Init and read back through GetId.
     */
    private int id;

    private NativeAdView nativeAdView;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private ImageView iconView;
    private RatingBar ratingBar;
    private TextView bodyTextView;
    private TextView priceTextView;
    private Button ctaButton;
    private MediaView mediaView;

    /**
     * Ad currently bound to the view; while it is null, the next ShowAd takes a new ad from the
     * queue.
     */
    private NativeAd showingAd;
    /**
     * ads and loadedAdUnits stay index-aligned, because AddAd appends to both and ShowAd removes
     * index 0 from both.
     */
    private final ArrayList<NativeAd> ads = new ArrayList<>();
    /**
     * Units whose ad has been taken for display, waiting to be handed back by PopUnloadedAdUnits.
     */
    private final ArrayList<String> unloadedAdUnits = new ArrayList<>();
    private final ArrayList<String> loadedAdUnits = new ArrayList<>();
    /**
     * Time in epoch milliseconds at which the current ad was taken from the queue.
     */
    private long showTime;
    public boolean clicked;
    
    /**
     * This constructor inflates no template, unlike the two constructors that take attributes.
     */
    public NativeAdViewContainer(Context context) {
        super(context);
    }

    public NativeAdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NativeAdViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Needs ctaButton, so it must be called after onFinishInflate has looked up the child views.
     */
    public void Init(int id, int nativeAdCtaButtonDrawable) {
        this.id = id;
        ctaButton.setBackgroundResource(nativeAdCtaButtonDrawable);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        // The template layout comes from the gnt_template_type attribute and falls back to
        // native_ad_medium; the finally block recycles the TypedArray even if the lookup throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TemplateView, 0, 0);

        int resourceId;

        try {
            resourceId = attributes.getResourceId(R.styleable.TemplateView_gnt_template_type, R.layout.native_ad_medium);
        } finally {
            attributes.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resourceId, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView = findViewById(R.id.native_ad_view);

        mediaView = nativeAdView.findViewById(R.id.ad_media);
        primaryTextView = nativeAdView.findViewById(R.id.primary);
        secondaryTextView = nativeAdView.findViewById(R.id.secondary);
        bodyTextView = nativeAdView.findViewById(R.id.body);
        ctaButton = nativeAdView.findViewById(R.id.ad_call_to_action);
        ratingBar = nativeAdView.findViewById(R.id.ad_stars);
        iconView = nativeAdView.findViewById(R.id.ad_app_icon);
        // A template may have no ad_price view; SetAd and SetDisplay check for null before using
        // it.
        priceTextView = nativeAdView.findViewById(R.id.ad_price);
    }


    public int GetId() {
        return id;
    }

    /**
     * Returns the oldest unloaded unit, or "" when there is none, which tells the caller that
     * nothing needs reloading.
     */
    public String PopUnloadedAdUnits() {
        if (!unloadedAdUnits.isEmpty())
            return unloadedAdUnits.remove(0);
        return "";
    }

    public void AddAd(NativeAd ad, String adUnit) {
        ads.add(ad);
        loadedAdUnits.add(adUnit);
        // ArrayList.remove(Object) drops only the first matching unit, so a unit listed twice
        // stays listed once.
        unloadedAdUnits.remove(adUnit);
    }

    public void SetAd(NativeAd nativeAd) {
        String body = nativeAd.getBody();

        String callToAction = nativeAd.getCallToAction();
        String advertiser = nativeAd.getAdvertiser();
        String price = nativeAd.getPrice();
        String store = nativeAd.getStore();
        nativeAd.getMediaContent();
        NativeAd.Image icon = nativeAd.getIcon();
        Double starRating = nativeAd.getStarRating();

        try {
            // The headline, call to action, body and price get limits of 25, 15, 130 and 15. A
            // null headline throws here, and the catch below then skips every later binding,
            // including setNativeAd.
            primaryTextView.setText(StringHelper.truncateText(Objects.requireNonNull(nativeAd.getHeadline()), 25));
        
            ctaButton.setText(StringHelper.truncateText(callToAction, 15));

            nativeAdView.setBodyView(bodyTextView);
            nativeAdView.setCallToActionView(ctaButton);
            nativeAdView.setHeadlineView(primaryTextView);
            nativeAdView.setMediaView(mediaView);
            nativeAdView.setIconView(iconView);

            // The secondary line shows the store when there is no advertiser
            secondaryTextView.setVisibility(View.VISIBLE);
            // With a store and no advertiser, the store fills the secondary line. With an
            // advertiser, the advertiser wins even if a store is present. With neither, the line
            // is blank.
            if (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)) {
                nativeAdView.setStoreView(secondaryTextView);
                advertiser = store;
            } else if (!TextUtils.isEmpty(advertiser) ) {
                nativeAdView.setAdvertiserView(secondaryTextView);
            } else {
                advertiser = "";
            }

            // Show the star rating in place of the secondary text if available
            if (starRating != null && starRating > 0) {
                secondaryTextView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(starRating.floatValue());
                nativeAdView.setStarRatingView(ratingBar);
            } else {
                secondaryTextView.setText(advertiser);
                secondaryTextView.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
            }

            // INVISIBLE keeps the view's space in the layout when the asset is missing, so the
            // template does not shift; the icon and price views follow the same rule.
            bodyTextView.setVisibility(body != null ? View.VISIBLE : View.INVISIBLE);
            if (body != null) {
                bodyTextView.setText(StringHelper.truncateText(body, 130));
                nativeAdView.setBodyView(bodyTextView);
            }

            iconView.setVisibility(icon != null ? View.VISIBLE : View.INVISIBLE);
            if (icon != null) {
                iconView.setImageDrawable(icon.getDrawable());
            }

            if (priceTextView != null) {
                priceTextView.setVisibility(price != null ? View.VISIBLE : View.INVISIBLE);
                if (price != null) {
                    priceTextView.setText(StringHelper.truncateText(price, 15));
                }
            }

            // Called last, after every asset view has been registered on nativeAdView.
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True while an ad is either queued or currently shown.
     */
    public boolean HaveAd() {
        return !ads.isEmpty() || showingAd != null;
    }

    public void SetDisplay(int top, int left, int width, int height, String textColor, String ctaTextColor){
        
        // The cast requires the parent to supply FrameLayout.LayoutParams; the sizes and margins
        // are in pixels.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        setLayoutParams(layoutParams);

        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // unknown text.
        int cl = Color.parseColor(textColor);
        primaryTextView.setTextColor(cl);
        bodyTextView.setTextColor(cl);
        secondaryTextView.setTextColor(cl);
        
        if (priceTextView != null)
            priceTextView.setTextColor(cl);
        
        cl = Color.parseColor(ctaTextColor);
        ctaButton.setTextColor(cl);
    }

    public boolean IsShowing() {
         return getVisibility() == VISIBLE;
    }

    /**
     * Repeated calls without RefreshAds rebind the same ad. With queue [A from u1, B from u2], the
     * first call shows A and leaves unloaded = [u1]; a second call shows A again.
     */
    public void ShowAd() {
        if (showingAd == null && !ads.isEmpty()) {
            showTime = new Date().getTime();
            unloadedAdUnits.add(loadedAdUnits.remove(0));
            showingAd = ads.remove(0);
        }

        if (showingAd != null) {
            SetAd(showingAd);
            setVisibility(VISIBLE);
        }
    }
    public void HideAd() {
        setVisibility(GONE);
    }

    public long GetShowTime() {
        return showTime;
    }

    public String RefreshAds() {
        if (showingAd == null)
            return "";

        // The ad is copied into a local because showingAd is cleared before the destroy, posted
        // 500 ms later on the main looper, runs.
        final NativeAd adToDestroy = showingAd;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(adToDestroy::destroy, 500);
        showingAd = null;
        clicked = false;
        // After A from u1 was shown, this returns u1 so the caller can load a replacement.
        return PopUnloadedAdUnits();
    }
}
