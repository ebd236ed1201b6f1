/*
 * Instance methods work through the context given to the constructor; the static ones need none.
 * getApiRequestBody builds the form every server call sends, so callers only choose the method,
 * page, cid and search. The store and share helpers all go through start, which adds a new-task
 * flag when the context is not an activity. requestPermissions also sets the static
 * permissionsRequested flag.
 */
package ava.ringtone.nation.Methods;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.R;
import ava.ringtone.nation.SharedPref.PrefManager;

import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Helpers the screens share: network state, the API request body, window styling, permissions, dialogs and sharing.
 */
public class AppHelper {
    // Set once the start-up permission request has been made in this process.
    public static boolean permissionsRequested = false;
    /**
     * Any context works for the network, window and resource helpers; the dialogs need an activity
     * context to show.
     */
    private final Context context;

    public AppHelper(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, which counts as unavailable
        // here.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * All eight keys are always sent, even when empty. For example, page 2 of the latest
     * wallpapers sends method get_wallpaper_latest and page "2", with the other values as passed.
     */
    public RequestBody getApiRequestBody(String method, int page, String colorIds, String wallType, String cid, String search,
                                         String wallpaperId, String apiParam) {
        return new FormBody.Builder()
                .add("method", method)
                .add("page", String.valueOf(page))
                .add("color_ids", colorIds)
                .add("wall_type", wallType)
                .add("cid", cid)
                .add("search", search)
                .add("wallpaper_id", wallpaperId)
                .add("api_param", apiParam)
                .build();
    }

    public void setupWindow(Window window) {
        // This flag is what lets the status bar colour set below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public void applyWindowStyle(Window window) {
        window.setNavigationBarColor(ContextCompat.getColor(context, R.color.black));
    }

    public void applyWindowFlags(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The height of the current display in pixels.
     */
    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // The storage or media permissions the API level needs, under request code 1000.
    public void requestPermissions(Activity activity, int type) {
        permissionsRequested = true;
        // From API 33 the storage permissions are replaced by per-media read permissions, so
        // images and audio are requested there. Older versions ask for write and read storage.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Only the first permission of the pair is checked before both are requested.
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // The outcome arrives in the activity's onRequestPermissionsResult with request code
            // 1000.
            activity.requestPermissions(permissions, 1000);
        }
    }

    // 1 while the popup ad was closed today (AdsManager records the close), else 0.
    public static int getPopupViewed() {
        // Takes the first ten characters of today's formatted date and checks whether the stored
        // close time starts with them.
        String today = AppConstants.dateFormat.format(new Date()).substring(0, 10);
        // Both the flag and a close time from today are needed; a flag left over from an earlier
        // day gives 0.
        return PrefManager.getBoolean("popViewd", false) && PrefManager.getString("popViewTime", "").startsWith(today) ? 1 : 0;
    }

    public void showUpdateDialog(String message, boolean force) {
        // A forced dialog cannot be dismissed by back or an outside tap, and its only button opens
        // this app's store page.
        new AlertDialog.Builder(context, R.style.AlertDialogMaterialTheme)
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(R.string.update, (dialog, which) -> openStore(context.getPackageName()))
                .show();
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.AlertDialogMaterialTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static String formatCategory(String category) {
        String name = category.trim();
        // Trims the name and upper-cases only its first letter, so "  nature " becomes "Nature"; a
        // blank input stays blank.
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public static void logError(String message, Exception e) {
        Timber.e(e, message);
    }

    public void share() {
        Intent intent = shareIntent();
        start(Intent.createChooser(intent, context.getString(R.string.share_app)));
    }

    public void openKakao() {
        // Limiting the share intent to one package makes startActivity throw when that app is not
        // installed.
        Intent intent = shareIntent().setPackage("com.kakao.talk");
        try {
            start(intent);
        } catch (ActivityNotFoundException e) {
            openStore("com.kakao.talk");
        }
    }

    private Intent shareIntent() {
        // A plain-text share with the app name as subject, and a line of text plus a store link
        // for this package as body.
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.get_more_wall) + "\n" + context.getString(R.string.app_name)
                        + " - https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    private void openStore(String packageName) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    private void start(Intent intent) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
