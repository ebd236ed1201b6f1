/*
 * Hosts the app's main screen: a toolbar, an optional ringtone/wallpaper tab strip, an animated
 * bottom navigation bar, one fragment container, and banner and popup ad slots. onCreate builds
 * the bottom bar from the showCategories and showMoreApps flags, shows HomeFragment and schedules
 * the ads. Later taps in the bar or the toolbar menu go through onMenuItemSelected or
 * onOptionsItemSelected to switchFragment, which clears the back stack and replaces the container.
 * The static currentFragmentTag records the screen on display, and handleBackNavigation reads it
 * to return to home, pop the back stack, or post a review or ad request. Ads are paused, resumed
 * and destroyed with the activity lifecycle.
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
import android.view.MenuInflater;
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

import ava.ringtone.nation.Adapter.ItemAdapterHelper;
import ava.ringtone.nation.Adapter.ItemCache;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.Fragment.CategoryFragment2;
import ava.ringtone.nation.Fragment.FavouriteFragment;
import ava.ringtone.nation.Fragment.HomeFragment;
import ava.ringtone.nation.Fragment.SearchFragment;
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

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends BaseActivity implements BottomNavCallback {

    Toolbar toolbar;

    /**
     * Tab-strip views, found in onCreate after the bottom bar is set up; popupLayout and
     * bottomDivider are passed to the ad helpers, so they must be assigned before the delayed ad
     * callbacks run.
     */
    RelativeLayout ringtoneButton, wallpaperButton, dividerWallpaper, dividerRingtone,
            popupLayout, tabLayout, bottomDivider;
    ImageView iconRingtone, iconWallpaper, adPopup, adPopupClose;
    TextView labelWallpaper, labelRingtone;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump makes every view this activity inflates pass
        // through ViewPump's interceptors; it must happen here, before any inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Storage read/write and system-settings write permissions, exposed as a public constant.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SETTINGS
    };

    AppHelper appUtils;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction = null;

    /**
     * Holds one of "FragmentHome", "FragmentFavourite", "FragmentCategory", "FragmentSearch" or
     * "FragmentOther", or "" before the first switch. Being static, it is shared by every
     * MainActivity instance in the process and survives their recreation.
     */
    public static String currentFragmentTag = "";

    DbHelper dbHelper;

    /**
     * Both stay "" unless the launching intent has a "from" extra; "type" is read without its own
     * check, so it becomes null when only "from" is present.
     */
    String fromSource = "", contentType = "";

    public LottieBottomNav bottomNav;

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Receives the completion of the topic subscription started in onCreate.
     */
    private static void onTaskComplete(Task task) {
        task.isSuccessful();
    }

    private void onRingtoneClick(View view) {

        // Selecting index 0 on the bottom bar brings the ringtone side of the strip back to the
        // Popular tab.
        bottomNav.setSelectedIndex(0);
    }

    private void onWallpaperClick(View view) {

        // The wallpaper tab does not swap a fragment; it opens a separate activity with the shared
        // enter/exit animation.
        Intent intent = new Intent(MainActivity.this, WallpaerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void showAdBanner(LinearLayout layout) {
        // Visibility is read once, right after the load call returns, so the divider is shown only
        // if the banner layout is already visible by then.
        AdsManager.loadBannerForType(layout, MainActivity.this, 3);
        if (layout.getVisibility() == View.VISIBLE) {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    private void showPopupAd() {
        AdsManager.setupPopupBanner(popupLayout, adPopup, adPopupClose);
    }

    @SuppressLint("ResourceType")
    private void updateTabColors(int selectedTab) {
        TypedValue typedValue = new TypedValue();
        // The resolved resourceId depends on the active theme, which is why setTheme must run
        // before this method is called.
        getTheme().resolveAttribute(R.attr.indicator, typedValue, true);

        if (selectedTab == 0) {
            labelRingtone.setTextColor(ContextCompat.getColor(this, R.color.white));
            iconRingtone.setColorFilter(ContextCompat.getColor(this, R.color.white));
            dividerRingtone.setBackgroundResource(typedValue.resourceId);
        } else {
            labelWallpaper.setTextColor(ContextCompat.getColor(this, ThemeColors.getColorResId(this)));
            iconWallpaper.setColorFilter(ContextCompat.getColor(this, ThemeColors.getColorResId(this)));
            dividerWallpaper.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Routes system back presses through handleBackNavigation()
        OnBackPressedCallback callback =
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        Timber.tag("onBackPressed").e("callback");
                        handleBackNavigation();
                    }
                };
        getOnBackPressedDispatcher().addCallback(MainActivity.this, callback);
        // setTheme comes before super.onCreate and setContentView so the inflated layout and the
        // attributes read by updateTabColors use AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getExtras().getString("from");
            contentType = getIntent().getExtras().getString("type");

        }

        // The topic name is "topic" followed by AppConstants.topicName; the completion listener
        // does not change how the screen behaves.
        FirebaseMessaging.getInstance()
                .subscribeToTopic("topic" + AppConstants.topicName)
                .addOnCompleteListener(task -> onTaskComplete(task));

        appUtils = new AppHelper(this);
        appUtils.setupWindow(getWindow());
        dbHelper = new DbHelper(this);

        AppBarLayout layout = findViewById(R.id.app_bar);

        // The cast requires app_bar to be a direct child of a CoordinatorLayout; any other parent
        // makes it throw ClassCastException.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
        AppBarLayoutBehavior behavior = new AppBarLayoutBehavior();
        params.setBehavior(behavior);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws here if no action bar was installed; setSupportActionBar on the
        // line above is what makes it non-null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        fragmentManager = getSupportFragmentManager();
        tabLayout = findViewById(R.id.tab_layout);

        if (!AppConstants.showTabLayout) {
            tabLayout.setVisibility(View.GONE);
        }

        // The static flag limits requestPermissions to the first MainActivity created in the process.
        if (!AppHelper.permissionsRequested)
            appUtils.requestPermissions(this, 2);

        bottomNav = findViewById(R.id.bottom_nav);
        ThemeColors.init(this);

        // Selected and unselected colors are the same and both sizes are 12, so selection does not
        // change a title's color or size.
        BottomNavItemConfig popularConfig = BottomNavItemBuilder.create(getResources().getString(R.string.popula))
                .setSelectedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setUnselectedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setSelectedSize(12)
                .setUnselectedSize(12)
                .build();

        BottomNavMenuItem menuPopular = LottieMenuFactory.create("menu_pop_icon.json",
                BottomNavMenuItem.Source.Raw, popularConfig, "popula")
                .setProgress(0f).setAutoPlay(false).build();
        // Each later config starts from the previous one and changes only the title, so all four
        // tabs share the same colors and sizes.
        BottomNavItemConfig favouriteConfig = BottomNavItemBuilder.from(popularConfig)
                .setTitle(getResources().getString(R.string.favourite))
                .build();
        // Every tab item derives from menuPopular and swaps in its own animation file for both
        // states, keeping progress and autoplay settings consistent.
        BottomNavMenuItem menuFavourite =
                LottieMenuFactory
                        .from(menuPopular, favouriteConfig)
                        .setSelectedAnimation("menu_fav_icon.json")
                        .setUnselectedAnimation("menu_fav_icon.json")
                        .setAutoPlay(false).build();
        BottomNavItemConfig categoryConfig = BottomNavItemBuilder.from(favouriteConfig)
                .setTitle(getResources().getString(R.string.categories))
                .build();
        BottomNavMenuItem menuCategory =
                LottieMenuFactory
                        .from(menuPopular, categoryConfig)
                        .setSelectedAnimation("menu_exp_icon.json")
                        .setUnselectedAnimation("menu_exp_icon.json")
                        .setAutoPlay(false)
                        .build();

        BottomNavItemConfig moreAppConfig = BottomNavItemBuilder.from(categoryConfig)
                .setTitle(getResources().getString(R.string.more_label))
                .build();
        BottomNavMenuItem menuMoreApp =
                LottieMenuFactory
                        .from(menuPopular, moreAppConfig)
                        .setSelectedAnimation("more_app_icon.json")
                        .setUnselectedAnimation("more_app_icon.json")
                        .setAutoPlay(false)
                        .build();

        // The flag combination sets the meaning of each index. Index 2 is More apps when
        // categories are hidden and more apps shown; otherwise it is Categories. Index 3 exists
        // only when both are shown. onMenuItemSelected relies on this mapping.
        List<BottomNavMenuItem> bottomNavList = null;

        // Example: showCategories=false and showMoreApps=true gives three tabs [Popular,
        // Favourite, More apps], so index 2 opens the more-apps URL; with both true there are four
        // tabs and index 2 is Categories.
        if (!AppConstants.showCategories && AppConstants.showMoreApps) {
            bottomNavList = new ArrayList<>(3);
            bottomNavList.add(menuPopular);
            bottomNavList.add(menuFavourite);
            bottomNavList.add(menuMoreApp);
            bottomNav.setMenuItemList(bottomNavList);
        } else if (!AppConstants.showCategories && !AppConstants.showMoreApps) {
            bottomNavList = new ArrayList<>(2);
            bottomNavList.add(menuPopular);
            bottomNavList.add(menuFavourite);
            bottomNav.setMenuItemList(bottomNavList);
        } else if (AppConstants.showCategories && !AppConstants.showMoreApps) {
            bottomNavList = new ArrayList<>(3);
            bottomNavList.add(menuPopular);
            bottomNavList.add(menuFavourite);
            bottomNavList.add(menuCategory);
            bottomNav.setMenuItemList(bottomNavList);
        } else {
            bottomNavList = new ArrayList<>(4);
            bottomNavList.add(menuPopular);
            bottomNavList.add(menuFavourite);
            bottomNavList.add(menuCategory);
            bottomNavList.add(menuMoreApp);
            bottomNav.setMenuItemList(bottomNavList);
        }

        // The callback is attached before index 0 is selected; HomeFragment is then shown
        // explicitly by the following switchFragment call.
        bottomNav.setCallback(this);
        bottomNav.setSelectedIndex(0);

        switchFragment(new HomeFragment(), getResources().getString(R.string.popula));

        ringtoneButton = findViewById(R.id.ringtone_button);
        ringtoneButton.setOnClickListener(v -> onRingtoneClick(v));

        wallpaperButton = findViewById(R.id.wallpaper_button);
        wallpaperButton.setOnClickListener(v -> onWallpaperClick(v));

        dividerWallpaper = findViewById(R.id.divider_wallpaper);
        dividerRingtone = findViewById(R.id.divider_ringtone);
        iconRingtone = findViewById(R.id.icon_ringtone);
        iconWallpaper = findViewById(R.id.icon_wallpaper);
        labelRingtone = findViewById(R.id.label_ringtone);
        labelWallpaper = findViewById(R.id.label_wallpaper);

        // Tab colors are set only after all six strip views are found; calling this earlier would
        // dereference null fields.
        updateTabColors(0);

        LinearLayout adLayout = findViewById(R.id.adView);

        popupLayout = findViewById(R.id.rl_ad_popup);
        adPopup = findViewById(R.id.ad_popup);
        adPopupClose = findViewById(R.id.ad_popup_close);

        bottomDivider = findViewById(R.id.bdivider);

        // The 200 ms delay posts the banner load to the main looper after onCreate returns, so the
        // layout is attached when AdsManager uses it.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> showAdBanner(adLayout), 200);

        // The popup is scheduled only while the viewed counter is 0, and it appears 5 seconds
        // later if the activity is still alive.
        if (AppHelper.getPopupViewed() == 0) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> showPopupAd(), 5000);
        }

        Timber.tag("checkPopupViewd").d(String.valueOf(AppHelper.getPopupViewed()));
    }

    @Override
    public void onMenuItemSelected(int previousIndex, int newIndex, BottomNavMenuItem menuItem) {
        // Indexes follow the list built in onCreate; case 2 repeats that method's flag test to
        // tell More apps from Categories.
        switch (newIndex) {
            case 0:
                // Popular
                currentFragmentTag = "FragmentHome";
                switchFragment(new HomeFragment(), getResources().getString(R.string.popula));
                break;
            case 1:
                // Favourite
                ItemCache.release();
                currentFragmentTag = "FragmentFavourite";
                switchFragment(new FavouriteFragment(), getResources().getString(R.string.favourite));
                break;
            case 2:
                // Categories
                ItemCache.release();
                if (!AppConstants.showCategories && AppConstants.showMoreApps)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.moreAppsUrl)));
                else {
                    currentFragmentTag = "FragmentCategory";
                    switchFragment(new CategoryFragment2(), getResources().getString(R.string.categories));
                }
                break;
            case 3:
                // More apps
                ItemCache.release();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.moreAppsUrl)));
                break;
        }
    }

    @Override
    public void onMenuItemUnselected(int newIndex, BottomNavMenuItem menuItem) {
    }

    @Override
    public void onMenuItemReselected(int newIndex, BottomNavMenuItem menuItem) {
    }

    @Override
    public void onAnimationEnd(int index, BottomNavMenuItem menuItem) {
    }

    @Override
    public void onBackPressed() {
        // Both this override and the dispatcher callback registered in onCreate lead to the same
        // method.
        handleBackNavigation();
    }

    /**
     * Handles back navigation between fragments.
     */
    private void handleBackNavigation() {
        // Resume ads and clear shared item state on every back press, whatever branch follows.
        AdsManager.resumeAds();
        ItemCache.release();
        ItemAdapterHelper.reset();
        Timber.tag("_selectedFrag").d(String.valueOf(currentFragmentTag));
        // Any secondary screen returns straight to the Popular tab rather than leaving the
        // activity.
        if (currentFragmentTag.equals("FragmentCategory") || currentFragmentTag.equals("FragmentFavourite")
                || currentFragmentTag.equals("FragmentSearch") || currentFragmentTag.equals("FragmentOther")) {
            bottomNav.setSelectedIndex(0);
            switchFragment(new HomeFragment(), getResources().getString(R.string.popula));
        } else {
            if (currentFragmentTag.equals("FragmentHome")) {
                Handler handler = new Handler(Looper.getMainLooper());
                // The review path needs a count above 1 and divisible by 5: counts 5 and 10 post
                // requestInAppReview, while 0, 1, 3 or 7 post showAd. Both are posted 10 ms later
                // on the main looper.
                if (PrefManager.getOpenCount() > 1 && PrefManager.getOpenCount() % 5 == 0) {
                    handler.postDelayed(this::requestInAppReview, 10);
                } else {
                    handler.postDelayed(this::showAd, 10);
                }
            } else {
                // Reached only when the tag is neither home nor a secondary screen, for example ""
                // before any switch.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    // popBackStack is queued rather than run at once, so the count read here still
                    // includes the entry being popped, and last_pos names the current top entry.
                    int last_pos = getSupportFragmentManager().getBackStackEntryCount() - 1;
                    String str_title = getSupportFragmentManager().getBackStackEntryAt(last_pos).getName();
                    Timber.tag("_title").d(str_title);
                    // Entry names are the fragName strings used as transaction tags, so the title
                    // comparison matches the same localized resources.
                    if (str_title.equals(getString(R.string.favourite)) ||
                            str_title.equals(getString(R.string.categories)) ||
                            str_title.equals(getString(R.string.search))) {

                        Objects.requireNonNull(getSupportActionBar()).setTitle(str_title);
                        currentFragmentTag = "FragmentOther";
                        super.onBackPressed();

                    } else if (str_title.equals(getString(R.string.popula))) {
                        currentFragmentTag = "FragmentHome";
                        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.app_name));
                    } else {
                        Objects.requireNonNull(getSupportActionBar()).setTitle(str_title);
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    public Toolbar getToolbar() {
        // Looks the toolbar up by id on every call instead of returning the field; both refer to
        // the same view.
        return findViewById(R.id.toolbar);
    }

    public void switchFragment(Fragment fragment, String fragName) {
        // The loop bound is re-read each pass, but queued pops do not lower it until they run, so
        // one pop is requested per entry present at entry.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every name other than Popular slides in from the right and gets an up arrow whose click
        // runs onBackClick; Popular uses the back animations, hides the up arrow and shows the app
        // name.
        if (!fragName.equals(getString(R.string.popula))) {
            transaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left, 0, 0);
            transaction.replace(R.id.frame_container, fragment,
                    fragName);
            // commitAllowingStateLoss lets the replace succeed even after the activity state has
            // been saved, at the cost of the transaction not being kept in that saved state.
            transaction.commitAllowingStateLoss();
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(fragName);
            getSupportActionBar().setTitle(fragName);
            toolbar.setNavigationOnClickListener(view -> onBackClick(view));
        } else {
            // The home branch sets the tag itself, so callers showing HomeFragment need not set
            // it.
            currentFragmentTag = "FragmentHome";
            transaction.setCustomAnimations(R.anim.back_enter,
                    R.anim.back_exit, 0, 0);
            transaction.replace(R.id.frame_container, fragment,
                    fragName);
            transaction.commitAllowingStateLoss();
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.app_name));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates menu_option, whose item_search and item_option ids are handled in
        // onOptionsItemSelected; returning true shows the menu.
        menuInflater.inflate(R.menu.menu_option, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Ad teardown and cache release are wrapped so an exception from either is printed and
        // super.onDestroy still runs.
        try {
            AdsManager.destroyAllAds();
            ItemCache.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Search consumes the event by returning true; the settings item starts SettingActivity
        // and then still falls through to super.
        if (menuItem.getItemId() == R.id.item_search) {
            ItemCache.release();
            currentFragmentTag = "FragmentSearch";
            switchFragment(new SearchFragment(), getResources().getString(R.string.search));
            return true;

        } else if (menuItem.getItemId() == R.id.item_option) {
            ItemCache.release();

            startActivity(new Intent(this, SettingActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        try {
            // Pausing ads is guarded so a failure there cannot stop super.onPause from running.
            AdsManager.pauseAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1000 the activity finishes when the result array is empty or the first
        // entry is not granted. Only the first permission's result is checked.
        if (requestCode == 1000 && !(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    @Override
    public void onResume() {
        try {
            // Ads resume before super.onResume, and any exception is printed rather than rethrown.
            AdsManager.resumeAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
