/*
 * Inflates one layout for every exit dialog and lets a subclass fill its ad slot. Exit calls
 * BaseActivity.exitApp and Cancel only dismisses the dialog.
 */
package ava.ringtone.nation.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import ava.ringtone.nation.Activity.BaseActivity;
import ava.ringtone.nation.R;

/**
 * The exit dialogs' shared frame: the ad in its container, then Exit (ends the app) and Cancel.
 */
public abstract class ExitAdDialog extends DialogFragment {

    /**
     * Runs on every view creation, before the buttons are wired. The container is the ad slot of
     * the layout just inflated.
     */
    abstract void showAd(ViewGroup container, LayoutInflater inflater);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exit_ad, container, false);
        showAd(view.findViewById(R.id.exit_ad_container), inflater);
        // requireActivity is cast to BaseActivity, so the dialog must be shown from an activity of
        // that type.
        view.findViewById(R.id.exit_ad_exit).setOnClickListener(v -> ((BaseActivity) requireActivity()).exitApp());
        view.findViewById(R.id.exit_ad_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
