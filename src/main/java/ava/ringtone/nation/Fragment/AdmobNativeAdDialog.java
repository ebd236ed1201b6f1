/*
 * Fills the exit dialog's ad container with an AdMob native ad view, inflated from ad_unified and
 * populated by AdsManager.
 */
package ava.ringtone.nation.Fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ava.ringtone.nation.R;
import ava.ringtone.nation.Utils.AdsManager;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Exit dialog with the preloaded AdMob native ad (none after a recreation).
 */
public class AdmobNativeAdDialog extends ExitAdDialog {

    private NativeAd nativeAd;

    /**
     * Used when the system recreates the fragment; nativeAd then stays null and no ad is added.
     */
    public AdmobNativeAdDialog() {
    }

    public AdmobNativeAdDialog(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    void showAd(ViewGroup container, LayoutInflater inflater) {
        // Without an ad, the container is left empty.
        if (nativeAd != null) {
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_unified, container, false);
            AdsManager.populateNativeAdView(nativeAd, adView);
            container.addView(adView);
        }
    }
}
