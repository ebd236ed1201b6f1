// Stand-in for Meta Audience Network: a banner/rectangle view; a load shows the placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public final class AdView extends FrameLayout implements Ad {
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * Every load succeeds here and placementId is ignored; the real view can report onError
     * instead.
     */
    public void loadAd(AdViewLoadConfig config) {
        AdPlaceholder.post(() -> {
            AdPlaceholder.show(this, AdPlaceholder.FACEBOOK, adSize.height);
            config.listener.onAdLoaded(this);
        });
    }

    public void destroy() {
        removeAllViews();
    }

    public static final class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
