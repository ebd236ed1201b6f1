// Stand-in for Google Mobile Ads: a banner size (the placeholder banner is always 50 dp tall).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /**
     * Ignores the width here; the real size depends on it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize();
    }
}
