/*
 * Shows the shared warning layout with the ad-before-download text; yes and no call the callback's
 * onConfirm or onCancel, then dismiss the dialog.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ava.ringtone.nation.R;

/**
 * Tells the user that an ad plays before the download; the buttons report to the callback.
 */
public class AdDialogFragment extends DialogFragment {
    /**
     * Must be set through setAdDialogCallback before a button is tapped, because the click
     * handlers call it without a null check.
     */
    private AdDialogCallback callback;

    public interface AdDialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Creates the fragment with no arguments; the callback is supplied separately.
     */
    public static AdDialogFragment newInstance() {
        return new AdDialogFragment();
    }

    public void setAdDialogCallback(AdDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_warning_wallpaper, container, false);
        ((TextView) view.findViewById(R.id.tv_wallpaper_message)).setText(R.string.wallpaper_ad_message);
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            // The callback runs before dismiss, so it sees the dialog still attached.
            callback.onConfirm();
            dismiss();
        });
        view.findViewById(R.id.btn_no).setOnClickListener(v -> {
            callback.onCancel();
            dismiss();
        });
        return view;
    }
}
