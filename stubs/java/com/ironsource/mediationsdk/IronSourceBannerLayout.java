// Stand-in for ironSource mediation: the banner container; a load shows the placeholder ad.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

import standin.AdPlaceholder;

public final class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener listener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    void load() {
        AdPlaceholder.post(() -> {
            AdPlaceholder.show(this, AdPlaceholder.IRON, size.height);
            // Load never fails here; the real layout can report onBannerAdLoadFailed.
            if (listener != null) listener.onBannerAdLoaded();
        });
    }
}
