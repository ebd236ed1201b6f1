// Stand-in for Google Mobile Ads: the container of a native ad, holding its asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headline, body, callToAction, icon, price, starRating, store, advertiser;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the real method registers the ad so clicks and impressions on the asset views
     * are tracked.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView v) { mediaView = v; }

    public View getHeadlineView() { return headline; }

    public void setHeadlineView(View v) { headline = v; }

    public View getBodyView() { return body; }

    public void setBodyView(View v) { body = v; }

    public View getCallToActionView() { return callToAction; }

    public void setCallToActionView(View v) { callToAction = v; }

    public View getIconView() { return icon; }

    public void setIconView(View v) { icon = v; }

    public View getPriceView() { return price; }

    public void setPriceView(View v) { price = v; }

    public View getStarRatingView() { return starRating; }

    public void setStarRatingView(View v) { starRating = v; }

    public View getStoreView() { return store; }

    public void setStoreView(View v) { store = v; }

    public View getAdvertiserView() { return advertiser; }

    public void setAdvertiserView(View v) { advertiser = v; }
}
