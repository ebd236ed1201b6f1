/*
 * The permission is chosen by API level: READ_MEDIA_IMAGES from Android 13 on,
 * WRITE_EXTERNAL_STORAGE below that. "Allow" launches the system request. Its answer, or a tap on
 * "cancel", goes through report to the host activity with the action string from the arguments,
 * and the dialog then closes.
 */
package ava.ringtone.nation.Fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ava.ringtone.nation.R;

/**
 * Explains why storage access is needed, asks for it on "allow" and reports the answer to the
 * activity, which implements PermissionDialogListener.
 */
public class CustomPermissionDialogFragment extends DialogFragment {
    private final String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * fragment is created, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        // blocked is true when the request was denied and the system would no longer show a
        // rationale, as happens once the user has chosen not to be asked again.
        report(!granted, !granted && !shouldShowRequestPermissionRationale(permission));
    });

    public interface PermissionDialogListener {
        void onPermissionResult(Boolean denied, Boolean blocked, String action);
    }

    /**
     * Needed when the system recreates the fragment; the action then comes back from the saved
     * arguments.
     */
    public CustomPermissionDialogFragment() {
    }

    public CustomPermissionDialogFragment(String action) {
        Bundle args = new Bundle();
        args.putString("action", action);
        setArguments(args);
    }

    /**
     * The host activity must implement PermissionDialogListener, or the cast throws; arguments
     * must exist, so build the fragment with the action constructor.
     */
    private void report(boolean denied, boolean blocked) {
        ((PermissionDialogListener) requireActivity()).onPermissionResult(denied, blocked, requireArguments().getString("action"));
        dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_warning_wallpaper, container, false);
        ((TextView) view.findViewById(R.id.tv_wallpaper_message)).setText(R.string.wallpaper_permission_message);
        TextView allow = view.findViewById(R.id.btn_yes);
        TextView cancel = view.findViewById(R.id.btn_no);
        allow.setText(R.string.wallpaper_allow);
        cancel.setText(R.string.cancel);
        allow.setOnClickListener(v -> permissionLauncher.launch(permission));
        // Cancel counts as denied but not blocked.
        cancel.setOnClickListener(v -> report(true, false));
        return view;
    }
}
