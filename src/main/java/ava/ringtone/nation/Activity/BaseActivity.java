/*
 * Base activity that picks an ad network when it is created and runs an in-app review request that
 * ends in either an exit ad or an exit confirmation dialog. requestInAppReview starts the chain: a
 * successful review request goes through the review flow to showExitDialog, while a failed request
 * goes to showAd, which picks a dialog from the static adNetwork. adNetwork is written by initAds
 * in onCreate, so showAd relies on onCreate having run first. Confirming the exit dialog calls
 * exitApp, which ends the task's activities and then the process.
 */
package ava.ringtone.nation.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ava.ringtone.nation.Fragment.AdmobNativeAdDialog;
import ava.ringtone.nation.Fragment.EndPopupDialog;
import ava.ringtone.nation.Fragment.FacebookNativeAdDialog;
import ava.ringtone.nation.MyApplication;
import ava.ringtone.nation.R;
import ava.ringtone.nation.SharedPref.PrefManager;
import ava.ringtone.nation.Utils.AdsManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate from getApplication, so it is null before onCreate runs.
     */
    protected MyApplication application;
    /**
     * Static, so it is shared by every BaseActivity instance and holds the choice of whichever
     * instance ran onCreate last.
     */
    public static String adNetwork;

    /**
     * The positive button reaches exitApp through onExitConfirmed; the negative button only
     * dismisses the dialog and leaves the activity running.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogMaterialTheme)
                .setMessage(getString(R.string.sure_exit))
                .setPositiveButton(getString(R.string.exit), (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    private void initAds() {
        // showAd compares this value with "IRON", "ADMOB", "FACEBOOK" and "ETC", and any other
        // value makes it fall back to the exit dialog.
        adNetwork = AdsManager.chooseAdProviderNoFallback(4);
        // Starts loading for the chosen provider; showAd later reads whatever AdsManager holds for
        // it.
        AdsManager.loadAdsForProvider(this, this, adNetwork);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitApp();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Failures of the review flow itself are ignored
    private static void ignoreError(Exception e2) {
    }

    /**
     * Reached from the complete listener of launchReviewFlow; the task itself is never inspected.
     */
    private void onReviewSuccess(Task<Void> task) {
        Timber.tag("inAppReview").d("Success");
        showExitDialog();
    }

    // The complete listener, which also runs on a failure, shows the exit dialog.
    private void onReviewFailed(Exception e2) {
        Timber.tag("inAppReview").d("Failed");
    }

    /**
     * Complete listener of requestReviewFlow. Only a successful request launches the review flow.
     * An unsuccessful one does nothing here, because the failure listener on the same task sends
     * that case to onReviewRequestFailed.
     */
    private void onReviewInfoReceived(ReviewManager reviewManager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewManager.launchReviewFlow(this, task.getResult())
                    .addOnFailureListener(e -> ignoreError(e))
                    .addOnCompleteListener(flowTask -> onReviewSuccess(flowTask))
                    .addOnFailureListener(e -> onReviewFailed(e));
        }
    }

    /**
     * When no review info can be fetched, the user gets the exit ad or the exit dialog from showAd
     * instead.
     */
    private void onReviewRequestFailed(Exception e) {
        Timber.tag("inAppReview").d("In-App Request Failed %s", e);
        showAd();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context sends this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    // Shows the exit ad of the chosen ad network, or the exit dialog if there is none
    @SuppressLint({"LongLogTag"})
    public void showAd() {
        // Traced by value: "IRON" skips every branch and reaches the exit dialog at the end,
        // "ADMOB" shows the AdMob native dialog, "FACEBOOK" shows the Facebook one, "ETC" shows
        // the end popup, and any other string shows the exit dialog.
        if (!adNetwork.equals("IRON")) {
            if (!adNetwork.equals("ADMOB")) {
                if (!adNetwork.equals("FACEBOOK")) {
                    if (!adNetwork.equals("ETC")) {
                        showExitDialog();
                        return;
                    }
                    Timber.tag("MainActivity").d("이미지 광고");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    EndPopupDialog dialog = new EndPopupDialog();
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialog.show(fragmentManager, "dialog_end_popup");
                    return;
                }
                // Publishes the rect ad view as AdsManager's current facebookAdView before handing
                // that same view to the dialog.
                AdsManager.facebookAdView = AdsManager.facebookRectAdView;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FacebookNativeAdDialog dialog = new FacebookNativeAdDialog(AdsManager.facebookAdView);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(fragmentManager, "dlg_native_ad");
                return;
            }
            // Records the loaded AdMob ad as pending in AdsManager and passes the same object to
            // the dialog.
            AdsManager.nativeAdPending = AdsManager.loadedNativeAd;
            FragmentManager fragmentManager = getSupportFragmentManager();
            AdmobNativeAdDialog dialog = new AdmobNativeAdDialog(AdsManager.loadedNativeAd);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            dialog.show(fragmentManager, "dlg_native_ad");
            return;
        }
        showExitDialog();
    }

    /**
     * Logs the stored token, the count and the count modulo the token, then sets the review count
     * to the token plus one before asking the review API for review info. Both listeners hang on
     * the same request task, so a failed request reaches onReviewInfoReceived, which ignores it,
     * and also onReviewRequestFailed.
     */
    public void requestInAppReview() {
        Timber.tag("getInAppReviewToken").d(String.valueOf(PrefManager.getInAppReviewToken()));
        Timber.tag("getReviewCount").d(String.valueOf(PrefManager.getReviewCount()));
        Timber.tag("getReviewCount2").d(String.valueOf(PrefManager.getReviewCount() % PrefManager.getInAppReviewToken().intValue()));
        PrefManager.setReviewCount(PrefManager.getInAppReviewToken().intValue() + 1);
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReceived(reviewManager, task)).addOnFailureListener(e -> onReviewRequestFailed(e));
        Timber.tag("inAppReview").d("in app token complete, show in app review if available");
    }

    public void exitApp() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity; System.exit(0) then ends the process, so nothing after this call runs.
        finishAffinity();
        System.runFinalization();
        System.exit(0);
    }

    /**
     * The body is empty and super.onBackPressed is not called, so the back key does not finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UNSPECIFIED lets the system choose the orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        application = (MyApplication) getApplication();
        // Runs here so that adNetwork is set before showAd can read it.
        initAds();
    }

    @Override
    public void onDestroy() {
        // A failure while destroying ads is only logged, so super.onDestroy still runs.
        try {
            AdsManager.destroyAllAds();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
    }
}
