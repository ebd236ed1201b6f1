/*
 * Loads the image at the shared AppConstants.wallpaperUri into a crop view, lets the user crop it
 * in place, and sets the result as the home, lock or both wallpapers. The "isColor" extra tints
 * the status bar and the root layout. The set button opens a bottom sheet, and each choice there
 * starts a WallpaperSetTask. The task stores the crop in onPreExecute, writes it through
 * WallpaperManager in doInBackground, and reports "1" or "0". After each run, a delayed check
 * shows an interstitial on every adShowInterval-th completion, using the ad provider chosen in
 * onCreate.
 */
package ava.ringtone.nation.Activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ava.ringtone.nation.Async.BaseAsyncTask;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.R;
import ava.ringtone.nation.Utils.AdsManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lmntrx.android.library.livin.missme.ProgressDialog;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import timber.log.Timber;

public class SetWallpaperActivity extends AppCompatActivity {
    /**
     * Each showWallpaperOptions call creates a new sheet here, and the field is cleared to null
     * when that sheet is dismissed.
     */
    BottomSheetDialog wallpaperSheet;
    private String colorHex;
    RelativeLayout mainLayout;
    FloatingActionButton setWallpaperButton;
    /**
     * Filled in onPreExecute and read by doInBackground, so the background step works from this
     * bitmap rather than from cropView.
     */
    Bitmap croppedBitmap;
    AppHelper uiHelper;
    ProgressDialog loadingDialog;
    CropImageView cropView;
    /**
     * Darkened color shared by the status bar and the root layout background.
     */
    private int statusColor;

    /**
     * Provider name returned by AdsManager.chooseAdProvider; "NOTHING" or an empty value turns off
     * both preloading and showing interstitials here.
     */
    private String adStatus = "";

    // The status bar uses a 60% shade of the given color
    private void applyStatusBarColor() {
        // Alpha is kept and each RGB channel is scaled by 0.6 and rounded: "#FF8040" gives red
        // 255*0.6=153, green 128*0.6=76.8→77, blue 64*0.6=38.4→38, with alpha 255.
        int alpha = Color.alpha(Color.parseColor(this.colorHex));
        int red = Math.round(((float) Color.red(Color.parseColor(this.colorHex))) * 0.6f);
        int green = Math.round(((float) Color.green(Color.parseColor(this.colorHex))) * 0.6f);
        int blue = Math.round(((float) Color.blue(Color.parseColor(this.colorHex))) * 0.6f);
        this.statusColor = Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
        Window w = getWindow();
        // The window needs this flag before setStatusBarColor has any effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(this.statusColor);
    }

    private void onCropClicked(View v) {
        applyCrop();
    }

    private void onBackCropClicked(View v) {
        finish();
    }

    private void onSetWallpaperClicked(View v) {
        showWallpaperOptions();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void showInterstitialAd() {
        // The 7 matches the value this screen passes to chooseAdProvider and
        // loadInterstitialForType in onCreate.
        AdsManager.showInterstitialForType(this, 7);
    }

    private void showInterstitialIfDue() {
        // The shared static counter advances on every call; with adShowInterval 3 the ad is due at
        // counts 3, 6, 9 and so on, provided a provider was chosen.
        AppConstants.adClickCount++;
        if (AppConstants.adClickCount > 0 && AppConstants.adClickCount % AppConstants.adShowInterval == 0 && !this.adStatus.equals("NOTHING") && !this.adStatus.equals("")) {
            // Display waits a further 1000 ms on the main looper, so the full delay after a set is
            // 2500 + 1000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                showInterstitialAd();
            }, 1000);
        }
    }


    public void applyCrop() {
        // The view's image is replaced by its own crop, so a second tap crops the already cropped
        // image; the task later crops again from whatever the view holds.
        Bitmap cropped = this.cropView.getCroppedImage();
        Timber.tag("cropped").d(String.valueOf(cropped));
        this.cropView.setImageBitmap(cropped);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.AppTheme10);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);
        this.uiHelper = new AppHelper(this);
        this.uiHelper.applyWindowStyle(getWindow());
        this.uiHelper.applyWindowFlags(getWindow());
        Intent in = getIntent();
        this.colorHex = in.getStringExtra("isColor");
        // An empty extra skips tinting and leaves statusColor at 0, which then paints the root
        // layout fully transparent.
        if (!this.colorHex.equals("")) {
            applyStatusBarColor();
        }
        this.mainLayout = findViewById(R.id.rl_main);
        this.mainLayout.setBackgroundColor(this.statusColor);
        // Chosen once per screen; showInterstitialIfDue re-checks this value before each show.
        this.adStatus = AdsManager.chooseAdProvider(7);
        Timber.tag("InterialAdShow").d(this.adStatus);
        // The ad is preloaded only when a provider was chosen, and the same test gates showing
        // later.
        if (!(this.adStatus.equals("NOTHING") || this.adStatus.equals(""))) {
            AdsManager.loadInterstitialForType(this, 7);
        }
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setMessage(getString(R.string.loading));
        this.loadingDialog.setIndeterminate(false);
        this.loadingDialog.setCancelable(false);
        findViewById(R.id.ig_crop).setOnClickListener(view -> {
            onCropClicked(view);
        });
        findViewById(R.id.iv_back_crop).setOnClickListener(view -> {
            onBackCropClicked(view);
        });
        this.cropView = findViewById(R.id.iv_crop);
        this.setWallpaperButton = findViewById(R.id.button_setwallpaper);
        // Loads the shared URI asynchronously; the crop and set buttons act on whatever the view
        // holds when tapped.
        this.cropView.setImageUriAsync(AppConstants.wallpaperUri);
        this.setWallpaperButton.setOnClickListener(view -> {
            onSetWallpaperClicked(view);
        });
    }

    private void onHomeClicked(View it) {
        Toast.makeText(this, getString(R.string.setting_Home), Toast.LENGTH_SHORT).show();
        new WallpaperSetTask().execute("home");
        // Dismissing fires onSheetDismissed, which nulls the field; the task already started keeps
        // its own target string.
        this.wallpaperSheet.dismiss();
    }

    private void onLockClicked(View it) {
        Toast.makeText(this, getString(R.string.setting_Lock), Toast.LENGTH_SHORT).show();
        new WallpaperSetTask().execute("lock");
        this.wallpaperSheet.dismiss();
    }

    private void onBothClicked(View it) {
        Toast.makeText(this, getString(R.string.setting_Wallpaper), Toast.LENGTH_SHORT).show();
        new WallpaperSetTask().execute("all");
        this.wallpaperSheet.dismiss();
    }

    @Override
    public void onDestroy() {
        // Ad cleanup errors are caught so super.onDestroy still runs; onPause and onResume wrap
        // their ad calls the same way.
        try {
            AdsManager.destroyAllAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            AdsManager.pauseAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            AdsManager.resumeAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private void showWallpaperOptions() {
        View layout = getLayoutInflater().inflate(R.layout.layout_set_wall, null);
        // A fresh sheet and fresh listeners are built on every tap, replacing whatever the field
        // held.
        this.wallpaperSheet = new BottomSheetDialog(this);
        this.wallpaperSheet.setContentView(layout);
        this.wallpaperSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        this.wallpaperSheet.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
        TextView buttonHome = this.wallpaperSheet.findViewById(R.id.homeScreenButton);
        TextView buttonLock = this.wallpaperSheet.findViewById(R.id.lockScreenButton);
        TextView buttonBoth = this.wallpaperSheet.findViewById(R.id.homeAndLockScreenButton);
        buttonHome.setOnClickListener(it -> {
            onHomeClicked(it);
        });
        buttonLock.setOnClickListener(it -> {
            onLockClicked(it);
        });
        buttonBoth.setOnClickListener(it -> {
            onBothClicked(it);
        });
        this.wallpaperSheet.show();
        // Although set after show, this listener still fires for each later dismiss, including the
        // one every option button calls.
        this.wallpaperSheet.setOnDismissListener(it -> {
            onSheetDismissed(it);
        });
    }

    private void onSheetDismissed(DialogInterface it) {
        // Dropping the reference leaves no old sheet behind; the next tap builds a new one.
        this.wallpaperSheet = null;
        it.dismiss();
    }

    /**
     * Inner, non-static class so it can reach the activity's dialog, crop view and bitmap field;
     * the lint warning about holding the activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class WallpaperSetTask extends BaseAsyncTask<String, String, String> {

        /**
         * Left empty; doInBackground catches exceptions from setting the wallpaper itself and
         * returns "0".
         */
        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected void onPreExecute() {
            SetWallpaperActivity.this.loadingDialog.show();
            // The dialog shows first, and then the current crop is stored for doInBackground.
            SetWallpaperActivity.this.croppedBitmap = SetWallpaperActivity.this.cropView.getCroppedImage();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String wallpaperTarget) throws Exception {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(SetWallpaperActivity.this.getApplicationContext());
            try {
                wallpaperManager.setWallpaperOffsetSteps(0.0f, 0.0f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int target = -1;
                    // Switching on hashCode and then confirming with equals maps "home" to 0,
                    // "lock" to 1 and "all" to 2; any other string leaves -1, no case below runs,
                    // and the method still returns "1".
                    switch (wallpaperTarget.hashCode()) {
                        case 96673:
                            if (wallpaperTarget.equals("all")) {
                                target = 2;
                            }
                            break;
                        case 3208415:
                            if (wallpaperTarget.equals("home")) {
                                target = 0;
                            }
                            break;
                        case 3327275:
                            if (wallpaperTarget.equals("lock")) {
                                target = 1;
                            }
                            break;
                    }
                    switch (target) {
                        // FLAG_SYSTEM targets only the home screen and FLAG_LOCK only the lock
                        // screen; the null crop hint uses the whole bitmap, and true allows
                        // backup.
                        case 0:
                            wallpaperManager.setBitmap(SetWallpaperActivity.this.croppedBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            break;
                        case 1:
                            wallpaperManager.setBitmap(SetWallpaperActivity.this.croppedBitmap, null, true, WallpaperManager.FLAG_LOCK);
                            break;
                        case 2:
                            // "all" uses the one-argument setBitmap, which takes no target flag.
                            wallpaperManager.setBitmap(SetWallpaperActivity.this.croppedBitmap);
                            break;
                    }
                } else {
                    // Before Android N there are no per-screen flags, so the chosen target is
                    // ignored here.
                    wallpaperManager.setBitmap(SetWallpaperActivity.this.croppedBitmap);
                }
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }


        @Override
        protected void onPostExecute(String result) {
            // "1" shows a success toast and finishes; "0" shows an error toast and keeps the
            // screen open so the user can try again.
            if (result.equals("1")) {
                Toast.makeText(SetWallpaperActivity.this, SetWallpaperActivity.this.getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                SetWallpaperActivity.this.finish();
            } else {
                Toast.makeText(SetWallpaperActivity.this, SetWallpaperActivity.this.getString(R.string.err_set_wall), Toast.LENGTH_SHORT).show();
            }
            // Scheduled whatever the outcome, even after finish(), and the check runs on the main
            // looper 2500 ms later.
            SetWallpaperActivity.this.scheduleInterstitial();
            SetWallpaperActivity.this.loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    public void scheduleInterstitial() {
        // Waits 2500 ms before the due check, which may add another 1000 ms before the ad appears.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showInterstitialIfDue();
        }, 2500);
    }
}
