/*
 * Exit dialog that adds a custom image ad from customAdItems4 through AdsManager.
 */
package ava.ringtone.nation.Fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Utils.AdsManager;

/**
 * Exit dialog with a custom image ad from the exit slot's list (customAdItems4).
 */
public class EndPopupDialog extends ExitAdDialog {

    @Override
    void showAd(ViewGroup container, LayoutInflater inflater) {
        // With an empty list nothing is added, and the container stays empty.
        if (AppConstants.customAdItems4.size() > 0) {
            AdsManager.addCustomAdImage(container, requireContext(), AppConstants.customAdItems4);
        }
    }
}
