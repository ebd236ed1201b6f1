/*
 * Puts the AdView handed to the constructor into the exit dialog's slot. It first detaches the
 * view from any earlier parent.
 */
package ava.ringtone.nation.Fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

/**
 * Exit dialog with the preloaded Audience Network rectangle ad (none after a recreation).
 */
public class FacebookNativeAdDialog extends ExitAdDialog {

    private AdView adView;

    /**
     * Used when the system recreates the fragment; adView stays null, so showAd adds nothing.
     */
    public FacebookNativeAdDialog() {
    }

    public FacebookNativeAdDialog(AdView adView) {
        this.adView = adView;
    }

    @Override
    void showAd(ViewGroup container, LayoutInflater inflater) {
        if (adView != null) {
            // A view can have only one parent, so an ad reused after an earlier dialog must be
            // removed first or addView throws.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }
}
