// Stand-in for Google Mobile Ads: the banner view; a load shows the placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public final class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Unit ID and size are ignored; real loads need both.
     */
    public void loadAd(AdRequest request) {
        AdPlaceholder.post(() -> AdPlaceholder.show(this, AdPlaceholder.ADMOB, 50));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
