/*
 * Startup screen that installs security providers, hides the system bars and, only when a network
 * is available, asks for permissions on first open, requests wallpaper colors and queries the
 * server. A "1" result refreshes the database and compares the installed version code with
 * AppConstants.latestVersionCode, showing an update dialog when they differ. Otherwise it may
 * start IronSource and, except on first launch, shows an AdMob, Facebook or IronSource
 * interstitial or a promo dialog, chosen from entry 0 of adConfigList. The ad and promo callbacks
 * end in goToNextScreen, which opens the main or wallpaper screen according to AppConstants flags.
 * With no network, or with any other server result, the intro screen opens instead.
 */
package ava.ringtone.nation.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ava.ringtone.nation.AsyncTask.ListRequestTask;
import ava.ringtone.nation.AsyncTask.WebRequestTask;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.Dialog.PromoDialog;
import ava.ringtone.nation.Item.ColorItem;
import ava.ringtone.nation.Listener.ResultListener;
import ava.ringtone.nation.Listener.WallpaperListListener;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.R;
import ava.ringtone.nation.SharedPref.PrefManager;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {
    /**
     * Requested on first open for API 23 to 32; API 33 and above request a separate media,
     * settings and notification set instead.
     */
    protected static final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS", "android.permission.ACCESS_NOTIFICATION_POLICY"};
    /**
     * Set when an AdMob ad loads and reset to null on dismiss, on show failure or on load failure;
     * while it is set, showInterstitialByConfig starts no second load.
     */
    private InterstitialAd admobInterstitial;
    AppHelper helper;
    /**
     * True only in the run that cleared the first-open preference; in that run no splash ad is
     * attempted.
     */
    private boolean firstLaunch = false;
    PrefManager prefs;
    DbHelper dbHelper;
    /**
     * Kept so onDestroy and the promo listeners can dismiss it.
     */
    PromoDialog promoDialog;

    private void openIntro() {
        // The splash finishes right away, so pressing back in the intro does not return here.
        startActivity(new Intent(this, IntActivity.class));
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    private void applyTransparentStatusBar() {
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color 0 is fully transparent.
        w.setStatusBarColor(0);
    }

    private void checkPermissionsAndProceed() {
        // Below API 23 the first test fails and the second passes, so loading goes ahead without a
        // prompt. Request code 1000 must match onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 1000);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || checkSelfPermission("android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
            loadAdsAndContinue();
        } else {
            requestPermissions(new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_SETTINGS", "android.permission.POST_NOTIFICATIONS"}, 1000);
        }
    }

    private void loadAdsAndContinue() {
        // The color request is started first, then the version check; which screen comes next
        // depends only on the version check's result.
        fetchWallpaperColors();
        checkVersionAndLoad();
    }

    private void showIronSourceInterstitial() {
        // The listener is registered before loading so every event reaches it: ready shows the ad,
        // and close, load failure or show failure move on to the next screen.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdClicked() {
            }

            @Override
            public void onInterstitialAdClosed() {
                goToNextScreen();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Timber.tag("IRON").d("onInterstitialAdLoadFailed " + ironSourceError);
                goToNextScreen();
            }

            @Override
            public void onInterstitialAdOpened() {
                Timber.tag("IRON").d("onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdReady() {
                Timber.tag("IRON").d("onInterstitialAdReady");
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                }
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Timber.tag("IRON").d("onInterstitialAdShowFailed " + ironSourceError);
                goToNextScreen();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
            }
        });
        IronSource.loadInterstitial();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static void initSecurityProviders(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Updates the device security provider through Google Play services; if the services
            // are missing or need repair, the error is printed and startup carries on.
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    public void checkVersionAndLoad() {
        // Without a network the intro opens directly and no server request is made.
        if (this.helper.isNetworkAvailable()) {
            new WebRequestTask(this, new ResultListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String response, String msg) {
                    String verCode;
                    // Only "1" goes on; any other result falls through to the intro screen.
                    if (result.equals("1")) {
                        SplashActivity.this.dbHelper.refreshData();
                        try {
                            PackageInfo pInfo = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0);
                            // API 28 and above read the long version code, and older versions read
                            // the int field; both become decimal strings.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                verCode = String.valueOf(pInfo.getLongVersionCode());
                            } else {
                                verCode = String.valueOf(pInfo.versionCode);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // An empty code differs from any non-empty latestVersionCode, so the
                            // update dialog appears whenever checkUpdate is on.
                            verCode = "";
                        }
                        // Compared as strings: an installed 12 against "13" shows the update
                        // dialog and stops here, with no ad and no next screen.
                        if (AppConstants.checkUpdate && !AppConstants.latestVersionCode.equals(verCode)) {
                            SplashActivity.this.helper.showUpdateDialog(AppConstants.updateMessage, true);
                        } else {
                            if (!AppConstants.ironSourceAppKey.equals("")) {
                                SplashActivity.this.initIronSource();
                                Timber.tag("IRON").d("startIronSourceInitTask");
                            }
                            if (SplashActivity.this.firstLaunch) {
                                SplashActivity.this.goToNextScreen();
                            } else {
                                SplashActivity.this.showInterstitialByConfig();
                            }
                        }
                        return;
                    }
                    SplashActivity.this.openIntro();
                }
            }).start();
        } else {
            openIntro();
        }
    }

    public void showInterstitialByConfig() {
        // Entry 0 of adConfigList drives the splash ad.
        if (AppConstants.adConfigList.get(0).enabled) {
            // With percent 30, nextInt(100) yields 0 to 99 and only 0 to 29 pass, so about 30 of
            // every 100 starts fetch an ad; 0 never fetches, while 100 or more always does.
            int interstitialPercentage = AppConstants.adConfigList.get(0).percent;
            boolean shouldFetchAd = new Random().nextInt(100) < interstitialPercentage;

            if (shouldFetchAd) {
                // For "admob", adNetworkMode 2 uses Facebook; any other mode loads AdMob only when
                // no AdMob ad is currently held.
                if (AppConstants.adConfigList.get(0).provider.equals("admob")) {
                    Timber.tag("Constant.ad_idx").d(String.valueOf(AppConstants.adNetworkMode));

                    // With adNetworkMode 2 the Facebook interstitial is used even though the setting
                    // names admob.
                    if (AppConstants.adNetworkMode == 2) {
                        final com.facebook.ads.InterstitialAd facebookInterstitial = new com.facebook.ads.InterstitialAd(this, AppConstants.facebookInterstitialId);
                        InterstitialAdListener facebookAdListener = new InterstitialAdListener() {
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                Timber.tag("Splash").e("Interstitial ad failed to load: %s", adError.getErrorMessage());
                                SplashActivity.this.goToNextScreen();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                                // The ad is shown as soon as it loads; only onError and
                                // onInterstitialDismissed leave the splash.
                                facebookInterstitial.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                                Timber.tag("Splash").e("Interstitial ad disPlaying.");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Timber.tag("Splash").e("Interstitial ad dismissed.");
                                SplashActivity.this.goToNextScreen();
                            }
                        };
                        // The listener is attached through the load config, so a load failure
                        // arrives in onError.
                        facebookInterstitial.loadAd(
                                facebookInterstitial.buildLoadAdConfig()
                                        .withAdListener(facebookAdListener)
                                        .build());
                    } else if (admobInterstitial == null) {
                        loadAdmobInterstitial();
                    }
                } else if (AppConstants.adConfigList.get(0).provider.equals("iron")) {
                    showIronSourceInterstitial();
                } else if (AppConstants.promoList.size() > 0) {
                    promoDialog = new PromoDialog(this);
                    promoDialog.setOnCancelListener(dialog -> onPromoCancelled(dialog));

                    promoDialog.setOnDismissListener(dialog -> onPromoDismissed(dialog));

                    promoDialog.show();
                } else {
                    goToNextScreen();
                }
            } else {
                goToNextScreen();
            }
        } else {
            goToNextScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs before any network request in this activity.
        initSecurityProviders(this);
        setContentView(R.layout.activity_splash);
        this.helper = new AppHelper(this);
        this.prefs = new PrefManager(this);
        this.dbHelper = new DbHelper(this);
        hideSystemUi();
        applyTransparentStatusBar();
        if (this.helper.isNetworkAvailable()) {
            // The first open clears the preference and starts the launch count at 0; each later
            // open adds 1, so the third open stores 2.
            if (this.prefs.isFirstOpen()) {
                this.prefs.setFirstOpen(Boolean.FALSE);
                PrefManager.setLaunchCount(0);
                this.firstLaunch = true;
                // Only the first open asks for permissions; later opens go straight to the two
                // requests below.
                checkPermissionsAndProceed();
                return;
            }
            PrefManager.setLaunchCount(PrefManager.getLaunchCount().intValue() + 1);
            fetchWallpaperColors();
            checkVersionAndLoad();
            return;
        }
        // With no network the intro opens, and no launch counting or loading takes place.
        openIntro();
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, content draws behind the bars and both bars are hidden; a swipe
            // shows them briefly.
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                return;
            }
            // If no controller is returned, nothing is hidden and the older flags are not tried
            // either.
            return;
        }
        // Immersive full screen flags for older versions
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed and dropped here.
        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog = null;
        }
    }

    private void fetchWallpaperColors() {
        if (this.helper.isNetworkAvailable()) {
            this.dbHelper.clearWallpaperColors();
            // Stored colors are cleared before the "get_wallpaper_color" request, so a failed or
            // "-1" response leaves none stored.
            new ListRequestTask(new WallpaperListListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String response, String msg, ArrayList<ColorItem> coloritems) {
                    if (result.equals("1")) {
                        // A "-1" response stores nothing and instead shows the unauthorized-access
                        // error with the server message.
                        if (!response.equals("-1")) {
                            // An empty list also clears the in-memory colors, matching the table
                            // that was already cleared.
                            if (coloritems.size() == 0) {
                                AppConstants.wallpaperColors.clear();
                                return;
                            }
                            for (ColorItem color : coloritems) {
                                SplashActivity.this.dbHelper.addWallpaperColor(color);
                            }
                            // Replaces the colors of an earlier start in this process.
                            AppConstants.wallpaperColors.clear();
                            AppConstants.wallpaperColors.addAll(coloritems);
                            return;
                        }
                        SplashActivity.this.helper.showErrorDialog(SplashActivity.this.getString(R.string.error_unauth_access), msg);
                    }
                }
            }, this.helper.getApiRequestBody("get_wallpaper_color", 0, "", "", "", "", "", AppConstants.apiParam)).start();
        }
    }

    private void initIronSource() {
        IntegrationHelper.validateIntegration(this);
        // The advertiser id becomes the IronSource user id before init.
        IronSource.setUserId(IronSource.getAdvertiserId(this));
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.init(this, AppConstants.ironSourceAppKey);
    }

    private void goToNextScreen() {
        // openMainScreen wins when both flags are set; if neither is set, nothing opens and the
        // splash stays on screen.
        if (AppConstants.openMainScreen) {
            openMainActivity();
        } else if (!AppConstants.openMainScreen && AppConstants.openWallpaperScreen) {
            openWallpaperActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            // Only the first permission's result decides, which on API 33 is READ_MEDIA_IMAGES; a
            // denial, or the empty array of an interrupted request, shows a toast and closes the
            // splash.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            loadAdsAndContinue();
        }
    }

    private void onPromoDismissed(DialogInterface it) {
        if (promoDialog != null) {
            promoDialog.dismiss();
        }
        // Reached after any dismiss, including the one that follows a cancel.
        goToNextScreen();
    }

    private void onPromoCancelled(DialogInterface it) {
        if (promoDialog != null) {
            promoDialog.dismiss();
        }
        // A cancel is always followed by the dismiss listener, which goes on to the next screen.
    }

    public void openMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // finish is posted to the main looper 5 ms later rather than called at once after the
        // transition.
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 5L);
    }

    public void openWallpaperActivity() {
        Intent i = new Intent(this, WallpaerActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 5L);
    }

    public void loadAdmobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppConstants.adMobInterstitialId, adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {

                        // Kept so that showInterstitialByConfig can see an ad is already in
                        // progress.
                        admobInterstitial = interstitialAd;

                        // Shown immediately on load; the full-screen callback is registered right
                        // after show.
                        interstitialAd.show(SplashActivity.this);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // Clearing the field before moving on lets a later call load a new
                                // ad.
                                admobInterstitial = null;
                                Timber.tag("TAG").d("The ad was dismissed.");
                                goToNextScreen();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                admobInterstitial = null;
                                Timber.tag("TAG").d("The ad failed to show.");
                                goToNextScreen();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                Timber.tag("TAG").d("The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // A load failure moves on at once, so the splash never waits on AdMob.
                        Timber.tag("admob").i(loadAdError.getMessage());
                        admobInterstitial = null;
                        Timber.tag("TAG").d("onAdFailedToLoad() with error: ");
                        goToNextScreen();

                    }
                });
    }
}
