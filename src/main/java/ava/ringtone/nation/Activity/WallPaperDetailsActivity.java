/*
 * Shows the app's shared wallpaper list in a swipeable full-screen pager and acts on the wallpaper
 * on screen: save, share, share to one chosen messenger package, or set as wallpaper. Every action
 * button goes through checkStoragePermissionAndRun, then handleButtonAction or, after the
 * permission dialog, onPermissionResult, and ends in a WallpaperDownloader task that copies the
 * image into the public Pictures folder before it saves, shares or hands the file on. Saving asks
 * the user to watch a rewarded ad first, from either the IronSource SDK or a Google rewarded
 * interstitial, unless the chosen provider is "NOTHING". WallpaperInfoLoader fetches views,
 * downloads, resolution and size for each page shown and writes them to AppConstants.wallpaperList
 * and DbHelper. Reaching the last page loads the next page of the list and grows the pager.
 */
package ava.ringtone.nation.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ava.ringtone.nation.R;
import ava.ringtone.nation.Adapter.WallpaperTagAdapter;
import ava.ringtone.nation.Async.BaseAsyncTask;
import ava.ringtone.nation.AsyncTask.WallpaperListLoader;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.Fragment.AdDialogFragment;
import ava.ringtone.nation.Fragment.CustomPermissionDialogFragment;
import ava.ringtone.nation.Interfaces.RecyclerItemClickListener;
import ava.ringtone.nation.Item.WallpaperItem;
import ava.ringtone.nation.Listener.WallpaperListLoadListener;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.SharedPref.PrefManager;
import ava.ringtone.nation.Utils.AdsManager;
import ava.ringtone.nation.Utils.NetworkUtils;

import com.bosong.frescozoomablelib.zoomable.DoubleTapGestureListener;
import com.bosong.frescozoomablelib.zoomable.ZoomableController;
import com.bosong.frescozoomablelib.zoomable.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.lmntrx.android.library.livin.missme.ProgressDialog;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Pages over the shared AppConstants.wallpaperList, so the list must already hold the entry at the
 * "pos" extra before onCreate runs.
 */
public class WallPaperDetailsActivity extends AppCompatActivity implements CustomPermissionDialogFragment.PermissionDialogListener {
    TextView categoryText;
    TextView resolutionText;
    TextView sizeText;
    Toolbar toolbar;
    RecyclerView tagsRecyclerView;
    LinearLayoutManager tagLayoutManager;
    /**
     * Tags of the page on screen; refilled in place on each page change so tagAdapter and
     * openTagSearch read the same list.
     */
    ArrayList<String> tagList;
    WallpaperTagAdapter tagAdapter;
    /**
     * URL the download tasks use. It is set in onCreate and refreshed only in handleButtonAction,
     * so onPermissionResult uses whatever value was last stored.
     */
    private String currentImageUrl;

    int initialPosition;
    WallpaperPagerAdapter pagerAdapter;
    ViewPager wallpaperPager;
    LinearLayout downloadButton;
    LinearLayout shareButton;
    LinearLayout kakaoShareButton;
    LinearLayout setAsButton;
    FloatingActionButton setAsWallpaperFab;
    LinearLayout photoByLayout;
    AppHelper apiClient;
    private int statusBarColor;
    private String wallpaperColorHex;
    DbHelper wallpaperDatabase;
    PrefManager sharedPrefs;
    private int darkStatusColor;
    String androidId;
    final int permissionRequestCode = 102;
    LinearLayout optionToggleLayout;
    int screenHeight = 0;
    /**
     * Picks the list query for paging in loadMoreWallpapers: 0 latest, 1 most viewed, 2 most
     * rated, 3 one category (categoryId).
     */
    int positionType = 0;
    /**
     * Next server page to ask for; 0, which is also the default when the "page" extra is missing,
     * turns paging off.
     */
    int pageNumber = 2;
    String wallType = "";
    String colorIds = "";
    String categoryId = "1";
    /**
     * Set once the server answers status "1" with an empty list, so later last-page visits stop
     * asking.
     */
    Boolean noMorePages = false;
    /**
     * True from the loader's onStart until its result arrives, so repeated page selections cannot
     * start a second request.
     */
    Boolean loadingMore = false;

    public static Boolean adShownFlag = false;
    public static Boolean rewardEarnedFlag = false;
    public static Boolean ironSourceFlag = false;
    public static Boolean admobFlag = false;

    /**
     * Static, so a loaded ad outlives this screen and is reused by the next one; null means no ad
     * is ready.
     */
    public static RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Keeps loadAdForProvider from starting a second load while one is pending.
     */
    public static boolean adRequestInProgress = false;
    /**
     * Set by the reward callback and read when the video closes, so a download starts only for a
     * video that granted a reward.
     */
    public static Placement rewardPlacement;

    /**
     * Provider name from AdsManager.chooseAdProvider; "IRON" and "ADMOB" pick an ad path,
     * "NOTHING" saves with no ad.
     */
    String adProvider;
    LinearLayout adContainer;

    /**
     * Replaces the IronSource SDK's one global rewarded-video listener with callbacks bound to
     * this activity, so reward and close events reach this screen's download.
     */
    public void registerRewardedVideoListener() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened(){ }

            // Start the download once the rewarded video is closed after a reward
            @Override
            public void onRewardedVideoAdClosed() {
                // Clearing the placement after starting means one reward yields one download, even
                // if the close event fires again.
                if(rewardPlacement != null){
                    startDownload();
                    rewardPlacement = null;
                }
            }

            @Override
            public void onRewardedVideoAdStarted() { }

            @Override
            public void onRewardedVideoAdEnded() { }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Only records the reward; the download waits for the close callback so it does
                // not run under the video.
                rewardPlacement = placement;
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) { }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) { }
            @Override
            public void onRewardedVideoAdClicked(Placement placement) { }
        });
    }
    /**
     * Loads a Google rewarded interstitial into the static field unless one is already held;
     * success and failure both clear the in-progress flag so a later call can retry.
     */
    public void loadRewardedInterstitialAd() {
        if (rewardedInterstitialAd == null) {
            adRequestInProgress = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedInterstitialAd.load(
                    this,
                    AppConstants.rewardedInterstitialAdId,
                    adRequest,
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                            rewardedInterstitialAd = ad;
                            adRequestInProgress = false;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError error) {
                            // A failed load leaves the field null, so showRewardedInterstitial
                            // returns without showing and no download starts.
                            rewardedInterstitialAd = null;
                            adRequestInProgress = false;
                        }
                    });
        }
    }

    /**
     * Prepares an ad for the chosen provider; any other provider name, such as "NOTHING", prepares
     * nothing.
     */
    public void loadAdForProvider(int callbackType) {
        switch (adProvider) {
            case "IRON":
                // Registered on every open, also when a video is already available, so closing
                // the video starts this screen's download.
                registerRewardedVideoListener();
                break;
            case "ADMOB":
                // Skips a new request while one is pending; loadRewardedInterstitialAd itself also
                // skips when an ad is already held.
                if (!adRequestInProgress) {
                    loadRewardedInterstitialAd();
                }
                break;
        }
    }

    /**
     * Full-screen, bottom-aligned dialog that asks before the ad; "no" only closes it, "yes" goes
     * on to showAdDialog.
     */
    public void showWarningDialog() {
        Dialog progressDialog = new Dialog(WallPaperDetailsActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);

        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.AnimationPopupStyle;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
        }

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back does not close this dialog, but a touch outside its content does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setContentView(R.layout.dialog_warning_wallpaper);

        TextView btn_no = progressDialog.findViewById(R.id.btn_no);
        TextView btn_yes = progressDialog.findViewById(R.id.btn_yes);

        btn_no.setOnClickListener(v -> dismissDialog(progressDialog, v));
        btn_yes.setOnClickListener(v -> {
            dismissDialogAndReset(progressDialog, v);
        });
        progressDialog.show();
    }
    /**
     * Shows the ad prompt before dismissing, so the fragment is added while this activity still
     * has focus.
     */
    private void dismissDialogAndReset(Dialog dialog, View view) {
        showAdDialog();
        dialog.dismiss();
    }
    /**
     * Called from the IronSource close callback; saves the image at currentImageUrl.
     */
    public void startDownload() {
        new WallpaperDownloader("save").execute(currentImageUrl);
    }
    /**
     * Reward callback for the Google ad; starts the same "save" download as the IronSource path.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        Timber.tag("시청완료").d("다운시작");

        // 광고 시청 완료 후 다운로드 시작
        new WallpaperDownloader("save").execute(currentImageUrl);
    }

    /**
     * Does nothing when no video is ready, so the user gets no download and no message in that
     * case.
     */
    public void showRewardedVideo() {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        }
    }

    /**
     * Shows the held interstitial and attaches callbacks that drop it and load a new one once it
     * closes or fails, so the next save has an ad ready.
     */
    public void showRewardedInterstitial() {
        if (rewardedInterstitialAd == null) {

            return;
        }
        // The callback is set before show so dismissal and show failures are both caught.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedInterstitialAd = null;
                loadRewardedInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                rewardedInterstitialAd = null;
                loadRewardedInterstitialAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // The download starts from the reward callback, so closing the ad before the reward is
        // granted saves nothing.
        rewardedInterstitialAd.show(this, rewardItem -> {
            onRewardEarned(rewardItem);
        });
    }

    /**
     * Shows the prepared ad for the chosen provider; each provider's reward callback then starts
     * the save.
     */
    public void showAdForProvider(int callbackType) {
        switch (adProvider) {
            case "IRON":
                showRewardedVideo();
                break;
            case "ADMOB":
                showRewardedInterstitial();
                break;
        }
    }

    /**
     * Last step before the ad: confirming shows the ad, cancelling does nothing and the wallpaper
     * is not saved.
     */
    public void showAdDialog() {
        AdDialogFragment dialog = AdDialogFragment.newInstance();

        dialog.setAdDialogCallback(new AdDialogFragment.AdDialogCallback() {
            @Override
            public void onConfirm() {
                showAdForProvider(9);
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.show(getSupportFragmentManager(), "AdDialogFragment");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views this activity inflates pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Reads the intent extras, colours the status bar and background from the wallpaper's first
     * colour id, starts the ad and banner, builds the pager and tag list for the starting
     * position, and wires the buttons and the page-change handler.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme10);
        setContentView(R.layout.activity_wallpaper_details);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        toolbar = findViewById(R.id.toolbar_wall_details);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));

        wallpaperDatabase = new DbHelper(this);
        sharedPrefs = new PrefManager(this);
        apiClient = new AppHelper(this);
        apiClient.setupWindow(getWindow());
        apiClient.applyWindowStyle(getWindow());
        // Index into AppConstants.wallpaperList of the wallpaper to open; other extras only steer
        // paging.
        initialPosition = getIntent().getIntExtra("pos", 0);

        positionType = getIntent().getIntExtra("pos_type", 0);

        pageNumber = getIntent().getIntExtra("page", 0);

        wallType = getIntent().getStringExtra("wallType");

        colorIds = getIntent().getStringExtra("color_ids");

        // The category id is read only for category lists; other types keep the default "1", which
        // loadMoreWallpapers does not send.
        if (positionType == 3) {
            categoryId = getIntent().getStringExtra("cid");
        }

        screenHeight = apiClient.getScreenHeight();

        // Only the first id of the comma-separated colour list is used; for "5,12" that is "5".
        String wallpaperColorIds = AppConstants.wallpaperList.get(initialPosition).getColorIds();
        String [] colorIdList = wallpaperColorIds.split(",");
        Timber.tag("wallcolor").e(wallpaperColorIds);
        // An unknown id gives index 0, so AppConstants.wallpaperColors must hold at least one
        // colour.
        int colorIndex = findColorIndex(colorIdList[0]);

        wallpaperColorHex = AppConstants.wallpaperColors.get(colorIndex).getColorHex();
        // With an empty hex no colour is parsed, and statusBarColor and darkStatusColor stay 0,
        // which is transparent.
        if (!wallpaperColorHex.equals("")) {
            applyStatusBarColor();
        }
        Timber.tag("isColor").e(wallpaperColorHex);

        // The provider is chosen once per screen; loadAdForProvider must follow it, since both
        // switch on adProvider.
        adProvider = AdsManager.chooseAdProvider(9);
        loadAdForProvider(9);

        adContainer = findViewById(R.id.adView);
        AdsManager.loadBannerForType(adContainer, this, 6);

        photoByLayout = findViewById(R.id.photo_by_li);
        // Runs after applyStatusBarColor, which sets the two colour fields these background calls
        // read.
        photoByLayout.setBackgroundColor(darkStatusColor);
        wallpaperPager = findViewById(R.id.vp_wall_details);
        wallpaperPager.setBackgroundColor(statusBarColor);

        downloadButton = findViewById(R.id.wallpaper_download);
        shareButton = findViewById(R.id.wallpaper_shareapp);
        kakaoShareButton = findViewById(R.id.wallpaper_kakaotalk);
        setAsButton = findViewById(R.id.wallpaper_setas);
        categoryText = findViewById(R.id.tv_details_cat);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        setAsWallpaperFab = findViewById(R.id.wallpaper_set_as_wallpaper);
        optionToggleLayout = findViewById(R.id.ll_option_toggle);
        // Requests details for the starting page; the page-change listener does the same for later
        // pages.
        loadWallpaperDetails(initialPosition);
        // Tags recyclerview
        tagsRecyclerView = findViewById(R.id.rv_tags);
        tagLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        tagsRecyclerView.setLayoutManager(tagLayoutManager);
        tagsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Splits the tag string on commas; a string with no comma gives a single tag.
        tagList = new ArrayList<>(Arrays.asList(AppConstants.wallpaperList.get(initialPosition).getTags().split(",")));
        tagAdapter = new WallpaperTagAdapter(tagList, this);
        tagsRecyclerView.setAdapter(tagAdapter);
        setCategoryLabel(AppConstants.wallpaperList.get(initialPosition).getTotalViews());
        if (AppConstants.isCategoryVisible) {
            categoryText.setText(AppHelper.formatCategory(AppConstants.wallpaperList.get(initialPosition).getCategoryName()));
        }

        pagerAdapter = new WallpaperPagerAdapter();
        wallpaperPager.setAdapter(pagerAdapter);
        // Jumps to the starting wallpaper. The listener is added afterwards, so this jump does not
        // load the details a second time.
        wallpaperPager.setCurrentItem(initialPosition);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onDownloadClicked(view);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onShareClicked(view);
            }
        });

        kakaoShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onKakaoShareClicked(view);
            }
        });

        setAsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onSetClicked(view);
            }
        });

        // Read after setCurrentItem, so it is the URL of the starting wallpaper.
        currentImageUrl = AppConstants.wallpaperList.get(wallpaperPager.getCurrentItem()).getImageUrl();
        wallpaperPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            @SuppressLint({"SetTextI18n", "NotifyDataSetChanged"})
            public void onPageSelected(int position) {
                // Uses the pager's current item, which matches the position argument here.
                int currentIndex = wallpaperPager.getCurrentItem();
                loadWallpaperDetails(currentIndex);
                tagList.clear();
                tagList.addAll(Arrays.asList(AppConstants.wallpaperList.get(currentIndex).getTags().split(",")));
                tagAdapter.notifyDataSetChanged();
                // Load more wallpapers when the last page is reached
                if (pageNumber != 0 && !noMorePages && !loadingMore && currentIndex == AppConstants.wallpaperList.size()-1) {
                    loadMoreWallpapers();
                }
            }
        });
        // A tap on a tag opens a search for it through openTagSearch.
        tagsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, i) -> openTagSearch(view, i)));
        setupBottomSheet();
        // One animation object serves both views; fill-after keeps them at the end state once the
        // fade finishes.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeInAnimation.setFillAfter(true);
        Handler handler1 = new Handler(Looper.getMainLooper());
        // The button fades 500 ms after onCreate, the option toggle below after 200 ms.
        handler1.postDelayed(() -> animateSetButton(fadeInAnimation), 500);

        Handler handler2 = new Handler(Looper.getMainLooper());
        handler2.postDelayed(() -> animateOptionToggle(fadeInAnimation), 200);
    }


    @Override
    public void onDestroy() {
        // Ad errors are printed so super.onDestroy still runs.
        try {
            AdsManager.destroyAllAds();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        try {
            AdsManager.pauseAds();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            AdsManager.resumeAds();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPermissionResult(Boolean denied, Boolean blocked, String action) {
        // Callback from CustomPermissionDialogFragment. If the permission was refused or blocked
        // it shows a toast naming the action; otherwise it starts the same action
        // handleButtonAction would, with the URL last stored.
        if (denied || blocked) {
            String message;

            // Use a switch statement for different actions
            switch (action) {
                // "kakaoShare" and "share" share one message; an unknown action gets a null
                // message in the format string.
                case "set":
                    message = getString(R.string.wallpaper_set);
                    break;
                case "download":
                    message = getString(R.string.wallpaper_saved);
                    break;
                case "kakaoShare":
                case "share":
                    message = getString(R.string.share_wallpaper);
                    break;
                default:
                    message = null;
                    break;
            }

            // Show a toast message based on the action
            Toast.makeText(this, getString(R.string.unable_to_set_toast_message, message), Toast.LENGTH_LONG).show();
        } else {
            // Handle different actions based on the button clicked
            switch (action) {
                case "set":
                    new WallpaperDownloader("set").execute(currentImageUrl);
                    break;
                case "download":
                    // Without an ad provider the save starts at once; otherwise the warning dialog
                    // leads to the rewarded ad.
                    if (adProvider.equals("NOTHING")) {
                        new WallpaperDownloader("save").execute(currentImageUrl);
                    } else  {
                        showWarningDialog();
                    }
                    break;
                case "share":
                    new WallpaperDownloader("share").execute(currentImageUrl);
                    break;
                case "kakaoShare":
                    new WallpaperDownloader("kakaoShare").execute(currentImageUrl);
                    break;
            }
        }
    }

    ///////////////////////////////버튼 클릭 시 갤러리 권한 부여 ///////////////////////////
    public void checkStoragePermissionAndRun(String action) {
        // Below API 23 runtime permissions do not apply, so the action runs at once. From 23 to 32
        // it checks write access to external storage, from 33 it checks read access to media
        // images; when missing, the custom permission dialog shows and its result comes back
        // through onPermissionResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT < 33) { // Permissions for API 23 to 32
                if (ContextCompat.checkSelfPermission(WallPaperDetailsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Timber.tag("Permission").d("허용안됨");
                    FragmentManager fm = getSupportFragmentManager();
                    CustomPermissionDialogFragment alertDialog = new CustomPermissionDialogFragment(action);
                    alertDialog.show(fm, "custom_persmissions_screen");
                } else {
                    Timber.tag("Permission").d("허용됨");
                    handleButtonAction(action);
                }
            } else if (Build.VERSION.SDK_INT >= 33) { // Permissions for API 33 and above
                if (ContextCompat.checkSelfPermission(WallPaperDetailsActivity.this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    Timber.tag("Permission").d("허용안됨");
                    FragmentManager fm = getSupportFragmentManager();
                    CustomPermissionDialogFragment alertDialog = new CustomPermissionDialogFragment(action);
                    alertDialog.show(fm, "custom_persmissions_screen");
                } else {
                    Timber.tag("Permission").d("허용됨");
                    handleButtonAction(action);
                }
            }
        } else {
            handleButtonAction(action);
        }
    }


    /**
     * Refreshes currentImageUrl from the page on screen before branching, so the action uses the
     * wallpaper being viewed; an unknown action does nothing.
     */
    private void handleButtonAction(String action) {
        // Get the current image URL
        currentImageUrl = AppConstants.wallpaperList.get(wallpaperPager.getCurrentItem()).getImageUrl();
        Timber.tag("checkWallpape-url").d(currentImageUrl);
        Timber.tag("buttonId-url").d(action);

        // Match the action and call the appropriate wallpaper action
        switch (action) {
            case "set":
                new WallpaperDownloader("set").execute(currentImageUrl);
                break;
            // Same split as onPermissionResult: no ad provider saves at once, any other goes
            // through the warning dialog and ad.
            case "download":
                if (adProvider.equals("NOTHING")) {
                    new WallpaperDownloader("save").execute(currentImageUrl);
                } else  {
                    showWarningDialog();
                }
                break;
            case "share":
                new WallpaperDownloader("share").execute(currentImageUrl);
                break;
            // Starts the share task and then reaches the empty default branch, which does nothing
            // more.
            case "kakaoShare":
                new WallpaperDownloader("kakaoShare").execute(currentImageUrl);
            default:
                // Handle unknown actions or just break
                break;
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void applyStatusBarColor() {
        // Extract the alpha value from the original color
        int alpha = Color.alpha(Color.parseColor(wallpaperColorHex));

        // Calculate the dark status color with the extracted alpha value
        int r = Math.round(Color.red(Color.parseColor(wallpaperColorHex)) * 0.7f);
        // Each channel is scaled to 70% and rounded for the darker strip colour; red 200 gives
        // 140, red 255 gives 179 (178.5 rounded).
        int g = Math.round(Color.green(Color.parseColor(wallpaperColorHex)) * 0.7f);
        int b = Math.round(Color.blue(Color.parseColor(wallpaperColorHex)) * 0.7f);
        // Alpha is kept from the parsed colour, so a colour with partial alpha stays partly
        // transparent.
        darkStatusColor = Color.argb(alpha, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));

        // The status bar and pager background use 60% of each channel, a little darker than the
        // strip; red 200 gives 120.
        alpha = Color.alpha(Color.parseColor(wallpaperColorHex));
        r = Math.round(Color.red(Color.parseColor(wallpaperColorHex)) * 0.6f);
        g = Math.round(Color.green(Color.parseColor(wallpaperColorHex)) * 0.6f);
        b = Math.round(Color.blue(Color.parseColor(wallpaperColorHex)) * 0.6f);
        // Ensure values are within [0, 255]
        statusBarColor = Color.argb(alpha, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));

        // Set the status bar color
        Window window = getWindow();
        // The window must draw its own system bar background for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * Downloads the wallpaper file once and then, by action, saves it, shares it, sends it to one
     * messenger package or opens SetWallpaperActivity. Results: "1" newly downloaded, "2" file
     * already there, "0" failure.
     */
    @SuppressLint("StaticFieldLeak")
    public class WallpaperDownloader extends BaseAsyncTask<String, String, String> {
        /**
         * One of "save", "set", "share" or "kakaoShare"; it picks the progress message and the
         * step in onPostExecute.
         */
        final String action;
        /**
         * Target file in the app's Pictures folder; set in doInBackground and read in
         * onPostExecute for sharing or setting.
         */
        File savedFile;
        URL imageUrl;
        private ProgressDialog progressDialog;

        WallpaperDownloader(String str) {
            this.action = str;
        }

        @Override
        protected void onError(Exception exception) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(WallPaperDetailsActivity.this);
            if (this.action.equals("save")) {
                this.progressDialog.setMessage(getResources().getString(R.string.downloading_wallpaper));
            } else {
                this.progressDialog.setMessage(getResources().getString(R.string.please_wait));
            }
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.show();
        }

        /**
         * Builds the file name from the query text after its last '=', keeping at most the last 10
         * characters, then copies the stream into Pictures/app name. A URL with no query throws,
         * which is caught and returned as "0".
         */
        @Override
        protected String doInBackground(String str) throws Exception {
            try {
                imageUrl = new URL(str);
                Timber.tag("WallPaper").d(String.valueOf(imageUrl));
                String query = imageUrl.getQuery();
                Timber.tag("WallPaper").d(query);
                // For the query "id=abcdef123456789" this gives "abcdef123456789", which is 15
                // characters and is cut below to "f123456789", saved as "f123456789.jpg".
                String substring = query.substring(query.lastIndexOf('=') + 1);
                if (substring.length() > 10) {
                    substring = substring.substring(substring.length() - 10);
                }

                String fileName = substring + ".jpg";
                Timber.tag("WallPaper fileName").d(fileName);
                // Directory named after the app's name string inside the public Pictures folder;
                // mkdirs makes it on first use.
                File pictures_directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
                Timber.tag("DIRECTORY").d(String.valueOf(pictures_directory));
                if (!pictures_directory.exists()) {
                    pictures_directory.mkdirs();
                }
                savedFile = new File(pictures_directory, fileName);
                // An existing file with the same name is reused without a download, so two URLs
                // ending in the same 10 characters map to one file.
                if (!savedFile.exists()) {
                    HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    boolean complete = false;
                    // The streams are closed and the connection ended however the copy ends, and a
                    // file cut short is removed, so a later try does not take it as saved.
                    try (InputStream inputStream = connection.getInputStream();
                         FileOutputStream fileOutputStream = new FileOutputStream(savedFile)) {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            } else if (isCancelled()) {
                                return null;
                            } else {
                                fileOutputStream.write(buffer, 0, read);
                            }
                        }
                        fileOutputStream.flush();
                        complete = true;
                    } finally {
                        connection.disconnect();
                        if (!complete) {
                            savedFile.delete();
                        }
                    }
                    // Only saves are passed to the media scanner, which adds the file to the media
                    // store so gallery apps can list it.
                    if (this.action.equals("save")) {
                        MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[]{savedFile.getAbsolutePath()}, null, (path, uri) -> {
                            onMediaScanned(path, uri);
                        });
                    }
                    // "1" means a fresh download; onPostExecute uses it to tell a new save from
                    // one already on disk.
                    return "1";
                }
                // The file already existed; a "save" shows the already-saved message, other
                // actions use the file as it is.
                return "2";
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a bad URL or a network error, is reported to the user as
                // "please try again".
                return "0";
            }
        }

        private static void onMediaScanned(String str, Uri uri) {
        }

        // Another app gets the file through the app's FileProvider; a file:// URI would throw
        // FileUriExposedException from Android 7 on.
        private Uri sharedFileUri() {
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // declared with that authority, and the file must lie in a path it exposes.
            return FileProvider.getUriForFile(WallPaperDetailsActivity.this, getPackageName() + ".fileprovider", this.savedFile);
        }

        /**
         * Runs the action-specific step for "1" or "2", shows a retry toast for anything else, and
         * always closes the progress dialog at the end.
         */
        @Override
        @SuppressLint("LongLogTag")
        protected void onPostExecute(String str) {
            if (str.equals("1") || str.equals("2")) {
                switch (this.action) {
                    case "save":
                        // An existing file means the download count is not reported again and no
                        // saved toast is shown.
                        if (str.equals("2")) {
                            Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.wallpaper_already_saved), Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // A fresh save reports the download to the server; the returned
                            // details update the list and the database, but views are not
                            // increased for "download".
                            if (apiClient.isNetworkAvailable()) {
                                WallpaperInfoLoader wallpaperDownloadTask = new WallpaperInfoLoader("download", wallpaperPager.getCurrentItem(), apiClient.getApiRequestBody("download_wallpaper", 0, "", "", "", "", AppConstants.wallpaperList.get(wallpaperPager.getCurrentItem()).getId(), AppConstants.apiParam));
                                wallpaperDownloadTask.execute();
                            }
                            Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.wallpaper_saved), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    // Sends the image with a share text and link, but only to the first activity
                    // whose class name starts with the prefix checked below; if none match,
                    // nothing is started.
                    case "kakaoShare":
                        Intent kakaoIntent = new Intent("android.intent.action.SEND");
                        kakaoIntent.setType("image/jpeg");
                        kakaoIntent.putExtra("android.intent.extra.STREAM", sharedFileUri());
                        kakaoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        kakaoIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_app));
                        kakaoIntent.putExtra("android.intent.extra.TEXT",
                                getString(R.string.get_more_wall) + "\n" +
                                        getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        // Lists every activity that takes an image/jpeg SEND intent and picks one
                        // by class name below.
                        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(kakaoIntent, 0);
                        if (!activities.isEmpty()) {
                            for (ResolveInfo app : activities) {
                                // The explicit component and new-task flags send the intent
                                // straight to that activity with no chooser.
                                if (app.activityInfo.name.startsWith("com.kakao.talk")) {
                                    ActivityInfo activity = app.activityInfo;
                                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                    kakaoIntent.addCategory("android.intent.category.LAUNCHER");
                                    kakaoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    kakaoIntent.setComponent(name);
                                    startActivity(kakaoIntent);
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                    // Hands the file on through static AppConstants fields instead of intent
                    // extras; SetWallpaperActivity reads them.
                    case "set":
                        AppConstants.wallpaperFile = savedFile;
                        AppConstants.wallpaperUri = Uri.fromFile(AppConstants.wallpaperFile);
                        Timber.tag("WallPaper").d(String.valueOf(AppConstants.wallpaperUri));
                        Intent intent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                        // The colour hex goes along under "isColor" so the next screen can match
                        // its colours.
                        intent.putExtra("isColor", wallpaperColorHex);
                        startActivity(intent);
                        break;
                    // Covers "share": opens the system chooser with the image through the
                    // FileProvider URI plus the share text.
                    default:
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra("android.intent.extra.STREAM", sharedFileUri());
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra("android.intent.extra.TEXT",
                                getString(R.string.get_more_wall) + "\n" +
                                        getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_wallpaper)));
                        break;
                }
            } else {
                Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
            this.progressDialog.dismiss();
        }
    }

    /**
     * Sends one API request for a wallpaper and copies the returned downloads, resolution and size
     * into the list entry, the detail views and the database. The action type decides whether the
     * local view count goes up.
     */
    @SuppressLint("StaticFieldLeak")
    private class WallpaperInfoLoader extends BaseAsyncTask<String, Void, String> {
        String actionType;
        final RequestBody requestBody;
        final int wallpaperPosition;
        /**
         * Stay empty unless the answer has entries; with several entries, the last one wins.
         */
        String totalDownload = "";
        String resolution = "";
        String size = "";

        WallpaperInfoLoader(String str, int i, RequestBody requestBody) {
            this.actionType = str;
            this.wallpaperPosition = i;
            this.requestBody = requestBody;
        }

        @Override
        protected void onError(Exception exception) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts the prepared request body to the server URL and reads the "onlinebell" array;
         * returns the position as a string for onPostExecute.
         */
        @Override
        protected String doInBackground(String str) throws Exception {
            String requestString = NetworkUtils.postRequest(AppConstants.serverUrl, requestBody);

            try {
                JSONArray jsonArray = new JSONObject(requestString).getJSONArray("onlinebell");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    totalDownload = object.getString("total_download");
                    resolution = object.getString("resolution");
                    size = object.getString("size");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                // Passed on to onError, so an unreadable answer overwrites no stored details.
                throw exception;
            }

            // The position travels as the result string and is parsed back in onPostExecute.
            return String.valueOf(wallpaperPosition);
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // The position was fixed when the task was built, so the right entry is updated even
            // if the user has swiped away.
            int position = Integer.parseInt(str);
            ArrayList<WallpaperItem> wallpapers = AppConstants.wallpaperList;
            wallpapers.get(position).setTotalDownloads(totalDownload);
            // Any action except "download", that is, the page-view load, adds one to the stored
            // view count; a count of "41" becomes "42".
            if (!actionType.equals("download")) {
                wallpapers.get(position).setTotalViews("" + (Integer.parseInt(wallpapers.get(position).getTotalViews()) + 1));
            }
            // The text views are updated only if that wallpaper is still on screen, so a late
            // answer does not show another page's details.
            if (wallpaperPosition == wallpaperPager.getCurrentItem()) {
                resolutionText.setText(resolution);
                sizeText.setText(size);

            }

            wallpapers.get(position).setResolution(resolution);
            wallpapers.get(position).setSize(size);
            // Saves views, downloads, resolution and size for this id so the cached list reflects
            // the latest answer.
            wallpaperDatabase.updateWallpaperDetails(wallpapers.get(position).getId(), wallpapers.get(position).getTotalViews(), wallpapers.get(position).getTotalDownloads(), wallpapers.get(position).getResolution(), wallpapers.get(position).getSize());
        }
    }



    /**
     * Builds each page on demand from AppConstants.wallpaperList: a zoomable image loaded through
     * Fresco, with a spinner until it loads and swipe-down to close.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {
        private final LayoutInflater inflater = WallPaperDetailsActivity.this.getLayoutInflater();

        WallpaperPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Reads the shared list's size on each call, so entries added by loadMoreWallpapers
            // show up after notifyDataSetChanged.
            return AppConstants.wallpaperList.size();
        }

        /**
         * Inflates the page, loads the image URL at index i, hides the spinner once loading ends
         * either way, and closes the screen when a swipe-down is released far enough.
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            View viewPagerLayout = this.inflater.inflate(R.layout.layout_vp_wall, viewGroup, false);
            CircularProgressBar wallpaperLoading = viewPagerLayout.findViewById(R.id.pb_wall_details);
            ZoomableDraweeView wallpaperImageView = viewPagerLayout.findViewById(R.id.my_image_view);
            // Double tap is handled by the zoom library's gesture listener on this view.
            wallpaperImageView.setTapListener(new DoubleTapGestureListener(wallpaperImageView));
            Uri imageUrl = Uri.parse(AppConstants.wallpaperList.get(i).getImageUrl());
            wallpaperImageView.setController(Fresco.newDraweeControllerBuilder().setUri(imageUrl).setCallerContext("ZoomableApp-MyPagerAdapter")
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFailure(String id, Throwable throwable) {

                            // The spinner also hides on failure, so a broken image leaves an empty
                            // page and not an endless spinner.
                            wallpaperLoading.setVisibility(View.GONE);
                            super.onFailure(id, throwable);
                        }

                        @Override
                        public void onFinalImageSet(String str, ImageInfo imageInfo, Animatable animatable) {
                            wallpaperLoading.setVisibility(View.GONE);
                            super.onFinalImageSet(str, imageInfo, animatable);
                        }
                    }).build());
            wallpaperImageView.setSwipeDownListener(new ZoomableController.OnSwipeDownListener() {
                @Override
                public void onSwipeDown(float f) {
                }

                // Close the screen once the swipe passes a quarter of the screen height
                @Override
                public void onSwipeRelease(float f) {
                    // The release distance as a percentage of screen height; with a height of
                    // 2000, a release at 600 gives 30, over 25, so the screen closes with a fade.
                    int justProgress = (int) ((f / screenHeight) * 100.0f);
                    if (justProgress > 25) {
                        onBackPressed();
                        overridePendingTransition(0, android.R.anim.fade_out);
                    }
                }
            });

            // Adds the page to the pager container; the same view is returned as the key that
            // isViewFromObject matches.
            viewGroup.addView(viewPagerLayout, 0);
            return viewPagerLayout;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key is its own view, so equality of the two identifies the page.
            return view.equals(obj);
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The action name passed on must match the cases in handleButtonAction and onPermissionResult.
     */
    private void onDownloadClicked(View view) {
        Timber.tag("WallPaperD").d("download");
        checkStoragePermissionAndRun("download");
    }

    private void onShareClicked(View view) {
        Timber.tag("WallPaperD").d("share");
        checkStoragePermissionAndRun("share");
    }

    private void onKakaoShareClicked(View view) {
        Timber.tag("WallPaperD").d("kakaoShare");
        checkStoragePermissionAndRun("kakaoShare");
    }

    private void onSetClicked(View view) {
        Timber.e("set");
        checkStoragePermissionAndRun("set");
    }

    /**
     * Stores the tag both in AppConstants.searchItem and as an extra, and names this screen as the
     * source for WallpaerActivity.
     */
    private void openTagSearch(View view, int i) {
        AppConstants.searchItem = tagList.get(i);
        Intent intent = new Intent(this, WallpaerActivity.class);
        intent.putExtra("from", "WallPaperDetailsActivity");
        intent.putExtra("search_item", tagList.get(i));
        startActivity(intent);
    }
    /**
     * Linear search for the first colour whose id equals the given one.
     */
    private int findColorIndex(String targetColorId) {
        for (int i = 0; i < AppConstants.wallpaperColors.size(); i++) {
            if (targetColorId.equals(AppConstants.wallpaperColors.get(i).getColorId())) {
                return i;
            }
        }
        // Default to index 0 if the color ID is not found
        return 0;
    }

    private void setCategoryLabel(String totalViews) {
    }

    /**
     * Starts a detail request for the wallpaper at this position when the network is up; errors
     * while building it are printed and skipped.
     */
    private void loadWallpaperDetails(int position) {
        try {
            if (apiClient.isNetworkAvailable()) {
                new WallpaperInfoLoader("", position, apiClient.getApiRequestBody("get_wallpaper_single", 0, "", "", "", "", AppConstants.wallpaperList.get(position).getId(), AppConstants.apiParam)).execute();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks for the next page of the list the user came from, appends the results to the shared
     * list and the database, and refreshes the pager. Nothing is sent without network.
     */
    private void loadMoreWallpapers() {
        RequestBody requestBody;
        if (apiClient.isNetworkAvailable()) {
            // Each list type maps to its own endpoint; all send the page number, colour ids and
            // wall type, and only category lists add categoryId.
            if (positionType == 0) {
                requestBody = apiClient.getApiRequestBody("get_wallpaper_latest", pageNumber, colorIds, wallType, "", "", "", AppConstants.apiParam);
            } else if (positionType == 1) {
                requestBody = apiClient.getApiRequestBody("get_wallpaper_most_viewed", pageNumber, colorIds, wallType, "", "", "", AppConstants.apiParam);
            } else if (positionType == 2) {
                requestBody = apiClient.getApiRequestBody("get_wallpaper_most_rated", pageNumber, colorIds, wallType, "", "", "", AppConstants.apiParam);
            } else if (positionType == 3) {
                requestBody = apiClient.getApiRequestBody("get_wallpaper", pageNumber, colorIds, wallType, categoryId, "", "", AppConstants.apiParam);
            } else {
                requestBody = null;
            }

            // The request runs in WallpaperListLoader, which reports through onStart and
            // onWallpapersLoaded.
            new WallpaperListLoader(new WallpaperListLoadListener() {
                @Override
                public void onStart() {
                    // Blocks further loads until the result comes back.
                    loadingMore = true;
                }

                @Override
                public void onWallpapersLoaded(String status, String message, String pages, ArrayList<WallpaperItem> wallpaperList, int pageNum) {
                    loadingMore = false;
                    // Only status "1" counts: an empty list ends paging, a non-empty one is
                    // stored. Any other status just clears loadingMore, so a later last-page visit
                    // tries again.
                    if (status.equals("1")) {
                        if (wallpaperList.size() == 0) {
                            noMorePages = true;
                        } else {
                            for (WallpaperItem wallpaperItem : wallpaperList) {
                                wallpaperDatabase.insertWallpaper(wallpaperItem, "latest");
                            }
                            // The page number goes up only after a non-empty page, so the next
                            // request asks for the page after it.
                            pageNumber++;
                            // Appends to the shared list the adapter reads; notifyDataSetChanged
                            // lets the pager count the new entries.
                            AppConstants.wallpaperList.addAll(wallpaperList);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, requestBody).execute();
        }
    }
    private void animateSetButton(Animation animation) {
        setAsWallpaperFab.startAnimation(animation);
    }

    private void animateOptionToggle(Animation animation) {
        optionToggleLayout.startAnimation(animation);
    }
    // Set up bottom sheet
    private void setupBottomSheet() {
        // The sheet holding the wallpaper options opens expanded, and the floating button turns
        // with it as it slides.
        LinearLayout llHideShow = findViewById(R.id.ll_hideshow);
        BottomSheetBehavior<LinearLayout> behavior = BottomSheetBehavior.from(llHideShow);
        // State 3 is the library's expanded state; the 180-degree start matches what onSlide gives
        // at slide offset 1.
        behavior.setState(3);
        setAsWallpaperFab.setRotation(180f);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // The button's rotation follows the slide: offset 0.5 gives 90 degrees, fully
                // collapsed gives 0.
                setAsWallpaperFab.setRotation(slideOffset * 180f);
            }
        });
    }

    /**
     * Used by the warning dialog's "no" button; closes the dialog with no other effect.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }
}
