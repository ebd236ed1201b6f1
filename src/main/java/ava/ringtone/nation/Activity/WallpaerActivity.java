/*
 * Hosts the wallpaper section of the app in one frame container, switching screens through a
 * Lottie bottom navigation bar and a toolbar that shows an up arrow on every screen except the
 * popular root. The static selectedFragment string records which screen is showing. Tab taps, the
 * search action, replaceFragment and openSearchFragment set it, and handleBackPress reads it to
 * choose between going back to the popular tab and showing an ad or review prompt. onCreate
 * registers the back callback, builds a three- or four-item menu from AppConstants flags, then
 * opens either search (when launched with a search query) or the popular tab. It also schedules
 * the banner and popup ads. Ads are paused, resumed and destroyed along with the activity
 * lifecycle.
 */
package ava.ringtone.nation.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ava.ringtone.nation.Adapter.ItemCache;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.Fragment.CategoryFragment;
import ava.ringtone.nation.Fragment.FavouriteFragment2;
import ava.ringtone.nation.Fragment.SearchFragment2;
import ava.ringtone.nation.Fragment.WallpaperFragment;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.R;
import ava.ringtone.nation.SharedPref.PrefManager;
import ava.ringtone.nation.Utils.AdsManager;
import ava.ringtone.nation.Utils.AppBarLayoutBehavior;
import ava.ringtone.nation.Utils.ThemeColors;
import ava.ringtone.nation.lottiebottomnav.BottomNavCallback;
import ava.ringtone.nation.lottiebottomnav.BottomNavItemBuilder;
import ava.ringtone.nation.lottiebottomnav.BottomNavItemConfig;
import ava.ringtone.nation.lottiebottomnav.BottomNavMenuItem;
import ava.ringtone.nation.lottiebottomnav.LottieBottomNav;
import ava.ringtone.nation.lottiebottomnav.LottieMenuFactory;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

/**
 * Implementing BottomNavCallback lets onCreate pass this activity to bottomNav.setCallback, so tab
 * taps arrive in onMenuItemSelected.
 */
public class WallpaerActivity extends BaseActivity implements BottomNavCallback {
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS};
    /**
     * Static, so the value outlives any one instance. The values used are "FragmentWallpaper",
     * "FragmentWallpaperOther", "FragmentWallpaperFavorite", "FragmentWallpaperCategory" and
     * "FragmentWallpaperSearch", and it starts as the empty string.
     */
    public static String selectedFragment = "";
    public LottieBottomNav bottomNav;
    Toolbar toolbar;
    AppBarLayout appBar;
    /**
     * Passed to replaceFragment, which does all its work through getSupportFragmentManager()
     * rather than this argument.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction = null;
    DbHelper dbHelper;
    /**
     * from and searchItem are read only when the launching intent carries a "from" extra.
     * Otherwise they stay empty, and an empty searchItem makes onCreate open the popular tab
     * instead of search.
     */
    String from = "";
    String searchItem = "";
    AppHelper appHelper;
    RelativeLayout tabLayout, ringtoneButton, wallpaperButton, wallpaperDivider, ringtoneDivider, adPopupLayout, bottomDivider;
    ImageView ringtoneIcon, wallpaperIcon, adPopupImage, adPopupClose;
    TextView wallpaperLabel, ringtoneLabel;
    /**
     * Indexed by bottom-nav position: 0 popular and 1 latest are both WallpaperFragment, told
     * apart by their "pos" argument (1 and 0), then 2 favourite and 3 category. The same instances
     * are reused on every tap.
     */
    private ArrayList<Fragment> fragments;
    private static void checkTaskSuccess(Task<Void> task) {
        task.isSuccessful();
    }

    /**
     * Each toolbar up-arrow handler routes through onBackPressed into handleBackPress, so the up
     * arrow and the system back key behave the same.
     */
    private void onMainBackClick(View v) {
        onBackPressed();
    }

    private void onLatestBackClick(View v) {
        onBackPressed();
    }

    private void onFavoriteBackClick(View v) {
        onBackPressed();
    }

    private void onCategoryBackClick(View v) {
        onBackPressed();
    }

    private void onReplaceBackClick(View v) {
        onBackPressed();
    }

    /**
     * Open MainActivity when the ringtone button is clicked.
     */
    private void openRingtoneActivity(View v) {
        // This activity is not finished, so pressing back in MainActivity returns here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * Select the first bottom navigation item when the wallpaper button is clicked.
     */
    private void selectWallpaperTab(View v) {
        // Already on wallpaper screen, just ensure popular tab is selected
        bottomNav.setSelectedIndex(0);
    }

    /**
     * Load banner ads.
     */
    private void loadAdView(LinearLayout container) {
        // The divider is checked once, right after the call returns, and is shown only if the
        // container is visible at that moment.
        AdsManager.loadBannerForType(container, this, 3);
        if (container.getVisibility() == View.VISIBLE) {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show popup ad.
     */
    private void showAdPopup() {
        AdsManager.setupPopupBanner(adPopupLayout, adPopupImage, adPopupClose);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with ViewPump makes layout inflation in this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void onMenuItemReselected(int i, BottomNavMenuItem bottomNavMenuItem) {

    }

    @Override
    public void onMenuItemSelected(int oldIndex, int index, BottomNavMenuItem bottomNavMenuItem) {
        // Indices follow the menu order built in onCreate and the fragments list. An index outside
        // 0–3, such as the -1 set at startup for search, matches no case and changes nothing.
        switch (index) {
            case 0: // Popular
                selectedFragment = "FragmentWallpaper";
                Bundle bundle = new Bundle();
                // "pos" 1 marks the popular variant of WallpaperFragment, and the latest tab
                // passes 0 to the same class.
                bundle.putInt("pos", 1);
                fragments.get(index).setArguments(bundle);
                // A replace with no back stack entry, so back on these screens is driven by
                // selectedFragment rather than by the fragment manager.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.back_enter, R.anim.back_exit, 0, 0)
                        .replace(R.id.frame_container, fragments.get(index),
                                getString(R.string.popula))
                        .commit();

                // Popular is the root screen, so it has no up arrow and shows the app name as its
                // title.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

                // Expands the app bar only when the toolbar's direct parent is an AppBarLayout, so
                // a bar collapsed by scrolling the previous list is shown again.
                if (toolbar.getParent() instanceof AppBarLayout) {
                    final AppBarLayout appbar = (AppBarLayout) toolbar.getParent();
                    appbar.setExpanded(true, true);
                }
                break;
            case 1: // Latest
                // Releases ItemCache before leaving the current list. The popular case does not do
                // this.
                resetAdapter();
                // A sub-screen like the other tabs, so back returns to popular.
                selectedFragment = "FragmentWallpaperOther";
                Bundle args = new Bundle();
                args.putInt("pos", 0);
                fragments.get(index).setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        .replace(R.id.frame_container, fragments.get(index),
                                getString(R.string.latest))
                        .commit();

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(getResources().getString(R.string.latest));
                getSupportActionBar().setTitle(getResources().getString(R.string.latest));

                // The navigation listener is replaced on each sub-screen tab. The popular case
                // leaves the last one in place but hides the up arrow.
                toolbar.setNavigationOnClickListener(view -> onLatestBackClick(view));

                if (toolbar.getParent() instanceof AppBarLayout) {
                    final AppBarLayout appbar = (AppBarLayout) toolbar.getParent();
                    appbar.setExpanded(true, true);
                }
                break;
            case 2: // Favorite
                resetAdapter();
                selectedFragment = "FragmentWallpaperFavorite";
                // Unlike the latest and popular cases, the favourite fragment is given no
                // arguments.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        .replace(R.id.frame_container, fragments.get(index),
                                getString(R.string.favourite))
                        .commit();

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(getResources().getString(R.string.favourite));
                getSupportActionBar().setTitle(getResources().getString(R.string.favourite));

                toolbar.setNavigationOnClickListener(view -> onFavoriteBackClick(view));

                if (toolbar.getParent() instanceof AppBarLayout) {
                    final AppBarLayout appbar = (AppBarLayout) toolbar.getParent();
                    appbar.setExpanded(true, true);
                }
                break;
            case 3: // Categories / More
                resetAdapter();
                // Same condition that put the "more" item at position 3 in onCreate; there the tap
                // opens AppConstants.moreAppsUrl in a VIEW intent and the current fragment and
                // selectedFragment are left as they were. With the three-item menu, index 3 never
                // arrives here.
                if (!AppConstants.showCategories && AppConstants.showMoreApps) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.moreAppsUrl)));
                } else {
                    selectedFragment = "FragmentWallpaperCategory";
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                            .replace(R.id.frame_container, fragments.get(index),
                                    getString(R.string.categories))
                            .commit();

                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    toolbar.setTitle(getResources().getString(R.string.categories));
                    getSupportActionBar().setTitle(getResources().getString(R.string.categories));

                    toolbar.setNavigationOnClickListener(view -> onCategoryBackClick(view));

                    if (toolbar.getParent() instanceof AppBarLayout) {
                        final AppBarLayout appbar = (AppBarLayout) toolbar.getParent();
                        appbar.setExpanded(true, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onMenuItemUnselected(int i, BottomNavMenuItem bottomNavMenuItem) {

    }

    @Override
    public void onAnimationEnd(int i, BottomNavMenuItem bottomNavMenuItem) {

    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Four outcomes, checked in this order: the popular root ("FragmentWallpaper") always goes to
     * the ad or review path; otherwise the back stack branch runs when it has entries; otherwise the
     * listed sub-screens return to tab 0 with a fresh popular fragment; any other value, such as
     * the initial empty string, falls back to the ad or review path.
     */
    private void handleBackPress() {
        // Logs the current screen key before choosing a back action.
        Timber.tag("_selectedFrag").d(String.valueOf(selectedFragment));
        // On the popular root, back never leaves through the fragment manager and always goes to
        // the review or ad path.
        if (selectedFragment.equals("FragmentWallpaper")) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The review prompt shows when the open count is above 1 and a multiple of 5. For
            // example, 5 and 10 give the review, 7 gives the ad, and 0 gives the ad because of the
            // > 1 check, even though 0 % 5 is 0.
            if (PrefManager.getOpenCount() > 1 && PrefManager.getOpenCount() % 5 == 0) {
                // The 10 ms post runs the prompt on the main looper after the current back event
                // has been handled.
                handler.postDelayed(this::requestInAppReview, 10L);
            } else {
                handler.postDelayed(this::showAd, 10L);
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Back stack entries come only from replaceFragment's non-popular path, which names
            // each entry after its screen title. That name is then used to set the action bar
            // title.
            getSupportFragmentManager().popBackStack();
            String title = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            Objects.requireNonNull(getSupportActionBar()).setTitle(title);
            Timber.tag("_title").d(title);
            super.onBackPressed();
        } else if (selectedFragment.equals("FragmentWallpaperOther") || selectedFragment.equals("FragmentWallpaperCategory") || selectedFragment.equals("FragmentWallpaperFavorite") || selectedFragment.equals("FragmentWallpaperSearch")) {
            // Sub-screens return to tab 0, and replaceFragment builds a new popular fragment,
            // clears the back stack and sets selectedFragment back to "FragmentWallpaper".
            bottomNav.setSelectedIndex(0);
            replaceFragment(new WallpaperFragment(), getResources().getString(R.string.popula), fragmentManager);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            if (PrefManager.getOpenCount() > 1 && PrefManager.getOpenCount() % 5 == 0) {
                handler.postDelayed(this::requestInAppReview, 10L);
            } else {
                handler.postDelayed(this::showAd, 10L);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback is created enabled and tied to this activity's lifecycle, so system back
        // presses reach handleBackPress while the activity is active.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Timber.tag("onBackPressed").e("callback");
                handleBackPress();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, backCallback);

        // The theme is set before super.onCreate and setContentView so the inflated views take
        // their attributes from it.
        setTheme(R.style.AppTheme10);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getIntent().hasExtra("from")) {
            // If "from" is present but "search_item" is absent, searchItem is set to whatever
            // getString returns for the missing key.
            from = getIntent().getExtras().getString("from");
            searchItem = getIntent().getExtras().getString("search_item");
        }

        // The topic name is "topic" followed by AppConstants.topicName, e.g. 7 gives "topic7"; the
        // completion task is only handed to checkTaskSuccess.
        FirebaseMessaging.getInstance().subscribeToTopic("topic" + AppConstants.topicName).addOnCompleteListener(task -> checkTaskSuccess(task));
        appHelper = new AppHelper(this);
        appHelper.setupWindow(getWindow());
        dbHelper = new DbHelper(this);

        appBar = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        // After this, getSupportActionBar() returns the toolbar's action bar. Every tab, search
        // and back path below calls it without a null check.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final CoordinatorLayout.LayoutParams appBarLayoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        // Installs the project's AppBarLayoutBehavior on the app bar through its CoordinatorLayout
        // params.
        appBarLayoutParams.setBehavior(new AppBarLayoutBehavior());

        toolbar.setNavigationOnClickListener(view -> onMainBackClick(view));

        tabLayout = findViewById(R.id.tab_layout);

        // Only hides the tab strip. Its buttons are still looked up and wired further down.
        if (!AppConstants.showTabLayout) {
            tabLayout.setVisibility(View.GONE);
        }

        // Skipped once AppHelper.permissionsRequested is true. Request code 2 is passed here.
        if (!AppHelper.permissionsRequested) {
            appHelper.requestPermissions(this, 2);
        }

        // The order must match the menu order below, because onMenuItemSelected uses the same
        // index for both.
        fragments = new ArrayList<>(4);
        fragments.add(new WallpaperFragment());
        fragments.add(new WallpaperFragment());
        fragments.add(new FavouriteFragment2());
        fragments.add(new CategoryFragment());

        bottomNav = findViewById(R.id.bottom_nav);

        // Initialize builders and configs for menu items
        BottomNavItemConfig popularConfig = BottomNavItemBuilder.create(getResources().getString(R.string.popula))
                .setTextColor(ThemeColors.getThemeColor(this))
                .setIconColor(ThemeColors.getThemeColor(this))
                .setTextSize(12)
                .setIconSize(12)
                .build();

        // The popular item is the template: the other items are copied from it with from(...), and
        // only their titles and animations are changed.
        BottomNavMenuItem popularMenuItem = LottieMenuFactory.create("menu_pop_icon.json", BottomNavMenuItem.Source.Raw, popularConfig, "popula")
                .setProgress(0f)
                .setAutoPlay(false)
                .build();

        // Each config is derived from the one before, so the theme colour and the 12-point text
        // and icon sizes carry through every item.
        BottomNavItemConfig latestConfig = BottomNavItemBuilder.from(popularConfig)
                .setTitle(getResources().getString(R.string.latest))
                .build();

        BottomNavMenuItem latestMenuItem = LottieMenuFactory.from(popularMenuItem, latestConfig)
                .setSelectedAnimation("menu_pop_icon.json")
                .setUnselectedAnimation("menu_pop_icon.json")
                .setAutoPlay(false)
                .build();

        BottomNavItemConfig favouriteConfig = BottomNavItemBuilder.from(latestConfig)
                .setTitle(getResources().getString(R.string.favourite))
                .build();

        BottomNavMenuItem favouriteMenuItem = LottieMenuFactory.from(popularMenuItem, favouriteConfig)
                .setSelectedAnimation("menu_fav_icon.json")
                .setUnselectedAnimation("menu_fav_icon.json")
                .setAutoPlay(false)
                .build();

        BottomNavItemConfig categoriesConfig = BottomNavItemBuilder.from(favouriteConfig)
                .setTitle(getResources().getString(R.string.categories))
                .build();

        BottomNavMenuItem categoriesMenuItem = LottieMenuFactory.from(popularMenuItem, categoriesConfig)
                .setSelectedAnimation("menu_exp_icon.json")
                .setUnselectedAnimation("menu_exp_icon.json")
                .setAutoPlay(false)
                .build();

        BottomNavItemConfig moreConfig = BottomNavItemBuilder.from(categoriesConfig)
                .setTitle(getResources().getString(R.string.more_label))
                .build();

        BottomNavMenuItem moreMenuItem = LottieMenuFactory.from(popularMenuItem, moreConfig)
                .setSelectedAnimation("more_app_icon.json")
                .setUnselectedAnimation("more_app_icon.json")
                .setAutoPlay(false)
                .build();

        // Set menu items based on app settings
        if (!AppConstants.showCategories && AppConstants.showMoreApps) {
            ArrayList<BottomNavMenuItem> menu = new ArrayList<>(4);
            menu.add(popularMenuItem);
            menu.add(latestMenuItem);
            menu.add(favouriteMenuItem);
            menu.add(moreMenuItem);
            bottomNav.setMenuItemList(menu);
        } else if (!AppConstants.showCategories && !AppConstants.showMoreApps) {
            ArrayList<BottomNavMenuItem> menu = new ArrayList<>(3);
            menu.add(popularMenuItem);
            menu.add(latestMenuItem);
            menu.add(favouriteMenuItem);
            bottomNav.setMenuItemList(menu);
        } else {
            ArrayList<BottomNavMenuItem> menu = new ArrayList<>(4);
            menu.add(popularMenuItem);
            menu.add(latestMenuItem);
            menu.add(favouriteMenuItem);
            menu.add(categoriesMenuItem);
            bottomNav.setMenuItemList(menu);
        }

        // Registered before the initial selection below is made.
        bottomNav.setCallback(this);

        if (!searchItem.equals("")) {
            // -1 matches no case in onMenuItemSelected, so the search fragment opened next is the
            // only screen loaded.
            bottomNav.setSelectedIndex(-1);
            openSearchFragment();
        } else {
            bottomNav.setSelectedIndex(0);
            // The startup popular screen goes through replaceFragment, which sets selectedFragment
            // to "FragmentWallpaper" and hides the up arrow.
            replaceFragment(new WallpaperFragment(), getResources().getString(R.string.popula), fragmentManager);
        }

        // Initialize tab elements
        ringtoneButton = findViewById(R.id.ringtone_button);
        ringtoneButton.setOnClickListener(this::openRingtoneActivity);

        wallpaperButton = findViewById(R.id.wallpaper_button);
        wallpaperButton.setOnClickListener(this::selectWallpaperTab);

        wallpaperDivider = findViewById(R.id.divider_wallpaper);
        ringtoneDivider = findViewById(R.id.divider_ringtone);
        ringtoneIcon = findViewById(R.id.icon_ringtone);
        wallpaperIcon = findViewById(R.id.icon_wallpaper);
        ringtoneLabel = findViewById(R.id.label_ringtone);
        wallpaperLabel = findViewById(R.id.label_wallpaper);

        // The wallpaper tab is shown as the selected one here, and the ringtone button opens
        // MainActivity instead.
        updateTabColors(1); // Set wallpaper tab as selected

        // Initialize ad views
        LinearLayout adView = findViewById(R.id.adView);
        adPopupLayout = findViewById(R.id.rl_ad_popup);
        adPopupImage = findViewById(R.id.ad_popup);
        adPopupClose = findViewById(R.id.ad_popup_close);
        bottomDivider = findViewById(R.id.bdivider);

        // The banner loads 200 ms after creation. The popup waits 5000 ms and is scheduled only
        // while AppHelper.getPopupViewed() is 0.
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadAdView(adView), 200);
        // The popup is scheduled only when AppHelper.getPopupViewed() returns 0 at creation time.
        // The value is checked once and not re-read when the delay ends.
        if (AppHelper.getPopupViewed() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::showAdPopup, 5000);
        }
        Timber.tag("checkPopupViewd").d(String.valueOf(AppHelper.getPopupViewed()));
    }

    /**
     * Reset adapter when navigating between sections.
     */
    private void resetAdapter() {
        // Called before every switch to latest, favourite, categories, search or settings.
        ItemCache.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_option, menu);
        // Returning true keeps the inflated options menu shown.
        return true;
    }

    @Override
    public void onDestroy() {
        // Exceptions from ad teardown are printed and swallowed so super.onDestroy() still runs.
        try {
            AdsManager.destroyAllAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar search reuses searchItem, which is the startup query or the empty string.
        if (id == R.id.item_search) {
            resetAdapter();
            selectedFragment = "FragmentWallpaperSearch";
            openSearchFragment();
            return true;
        }

        if (id == R.id.item_option) {
            resetAdapter();
            // Settings opens over this activity. The method then falls through to the superclass
            // and returns its result.
            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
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
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000) {
            // An empty results array, which happens when the request is interrupted, is treated
            // the same as a denial. Only the first permission's result is checked.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        try {
            // Ads are resumed before super.onResume(), and in onPause they are paused before
            // super.onPause().
            AdsManager.resumeAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public AppBarLayout getAppBar() {
        // These accessors look the view up on each call. getAppBar finds the same view that
        // onCreate stored in appBar.
        return findViewById(R.id.app_bar);
    }

    public CoordinatorLayout getMainContent() {
        return findViewById(R.id.main_content);
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Update tab colors and layouts based on selected tab.
     */
    @SuppressLint("ResourceType")
    private void updateTabColors(int position) {
        // The theme's indicator attribute is resolved here, but the colours below are fixed and do
        // not depend on position.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.indicator, typedValue, true);

        // Set wallpaper tab to selected for this activity
        wallpaperLabel.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        wallpaperIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
        wallpaperDivider.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        // Unselected state for ringtone tab
        ringtoneLabel.setTextColor(ContextCompat.getColor(this, R.color.backgroundColor));
        ringtoneIcon.setColorFilter(ContextCompat.getColor(this, R.color.backgroundColor));
    }

    /**
     * Replace fragments and manage back stack.
     */
    public void replaceFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        try {
            // Pops once for each back stack entry counted before the first pop, clearing the
            // entries added by earlier sub-screens.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }

            // Only the popular title takes the root path. Any other title is opened as a
            // sub-screen with an up arrow.
            if (title.equals(getString(R.string.popula))) {
                selectedFragment = "FragmentWallpaper";
                Bundle args = new Bundle();
                args.putInt("pos", 1);
                fragment.setArguments(args);
                // The popular screen uses replace with no back stack entry, so it becomes the only
                // screen in the frame.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.back_enter, R.anim.back_exit, 0, 0)
                        .replace(R.id.frame_container, fragment, title)
                        .commit();

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            } else {
                // Any non-popular title marks the screen as a sub-screen, so back from it returns
                // to the popular tab.
                selectedFragment = "FragmentWallpaperOther";
                // Unlike the popular path, this one uses add(...) and addToBackStack(title) rather than replace(...),
                // with the title passed to addToBackStack.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        .hide(getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount()))
                        .add(R.id.frame_container, fragment, title)
                        .addToBackStack(title)
                        .commit();

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(title);
                getSupportActionBar().setTitle(title);

                // The new up-arrow listener also goes through handleBackPress, which pops this
                // entry while the back stack is not empty.
                toolbar.setNavigationOnClickListener(view -> onReplaceBackClick(view));
            }
        } catch (Exception e) {
            // The failing title is appended to the logged message, so the screen that could not be
            // opened can be found in the log.
            AppHelper.logError("Error! Can't replace fragment." + title, e);
        }
    }

    /**
     * Open search fragment with the provided query.
     */
    protected void openSearchFragment() {
        try {
            // Set first so back from search returns to the popular tab, even if the transaction
            // below throws.
            selectedFragment = "FragmentWallpaperSearch";
            Fragment fragment = new SearchFragment2();
            Bundle args = new Bundle();
            // Passed as-is, so an empty query reaches SearchFragment2 when search is opened from
            // the toolbar.
            args.putString("search_item", searchItem);
            fragment.setArguments(args);

            // A replace without a back stack entry, like the tab screens, so back from search is
            // decided by selectedFragment.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                    .replace(R.id.frame_container, fragment, getString(R.string.search))
                    .commit();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getResources().getString(R.string.search));
            getSupportActionBar().setTitle(getResources().getString(R.string.search));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
