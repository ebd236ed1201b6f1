/*
 * Covers the app shell around the content screens: the splash flow with its permission request,
 * config load, launch count, promo and update dialogs; the offline intro; settings; back and exit
 * handling; and the banner, exit and popup ad slots. Ad behaviour comes from the static
 * AppConstants.adConfigList. The tests set its slots by index as an AdConfig of on flag, percent
 * and provider, and tearDown switches them all off again. started waits for the next activity
 * launch and names it, exits turns System.exit into a return value, and idleFor moves the main
 * looper clock so delayed posts run without real waiting.
 */
package ava.ringtone.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ava.ringtone.nation.Activity.BaseActivity;
import ava.ringtone.nation.Activity.IntActivity;
import ava.ringtone.nation.Activity.MainActivity;
import ava.ringtone.nation.Activity.SettingActivity;
import ava.ringtone.nation.Activity.SplashActivity;
import ava.ringtone.nation.Activity.WallpaerActivity;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Dialog.PromoDialog;
import ava.ringtone.nation.Fragment.AdmobNativeAdDialog;
import ava.ringtone.nation.Fragment.EndPopupDialog;
import ava.ringtone.nation.Item.AdConfig;
import ava.ringtone.nation.Item.AdItem;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.SharedPref.PrefManager;
import ava.ringtone.nation.server.StubServer;

import com.google.android.gms.ads.AdView;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every test; a test that stops it sets it to null so tearDown does not stop it
     * twice.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // All ten slots are reset, as in TestSupport.startServer, so no ad setting leaks into the
        // next test.
        for (int i = 0; i < 10; i++) AppConstants.adConfigList.set(i, new AdConfig(false, 0, ""));
    }

    /**
     * Package-visible so other tests can reuse it.
     */
    static String started(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        // An explicit intent gives the class name relative to the package, such as
        // ".Activity.MainActivity"; an implicit one gives its action.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs whatever falls due, with no real
        // sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Runs r with System.exit turned into an exception; true when exit was called.
    private static boolean exits(Runnable r) {
        boolean[] exited = {false};
        SecurityManager old = System.getSecurityManager();
        // Every permission check passes so r runs normally; only checkExit behaves differently.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkPermission(Permission p, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // The exception stops the exit and unwinds out of r, where the catch below
                // swallows it.
                throw new SecurityException("exit");
            }
        });
        try {
            r.run();
        } catch (RuntimeException ignored) {
        } finally {
            // Restored in finally, so a failing r cannot leave the exit trap in place.
            System.setSecurityManager(old);
        }
        return exited[0];
    }

    /**
     * Waits until a fragment with this tag has been added, then returns it.
     */
    private static Fragment dialog(MainActivity activity, String tag) {
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static AlertDialog exitDialog(MainActivity activity) {
        activity.onBackPressed();
        // Gives the back handling 20 ms of looper time to show its dialog.
        idleFor(20);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startAsksPermissionsLoadsConfigOpensHomeAndCountsLaunches() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals("android.permission.READ_MEDIA_IMAGES", request.requestedPermissions[0]);
        // Drops anything launched before the grant, so started sees only the launch that follows
        // it.
        shadowOf(splash).clearNextStartedActivities();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED for every permission.
        splash.onRequestPermissionsResult(1000, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(".Activity.MainActivity", started(splash));
        // Reaching home means the config has loaded: the colours are filled in and slot 0 names
        // its provider.
        assertFalse(AppConstants.wallpaperColors.isEmpty());
        assertEquals("admob", AppConstants.adConfigList.get(0).provider);
        // The first launch stores a count of 0, and the next launch below reads 1.
        assertEquals(0, (int) PrefManager.getLaunchCount());

        // A later launch counts itself and goes home after the splash interstitial.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, (int) PrefManager.getLaunchCount());
        assertEquals(".Activity.MainActivity", started(again));

        // A custom splash slot shows the promo: a tap opens its link, closing goes home.
        AppConstants.adConfigList.set(0, new AdConfig(true, 100, "custom"));
        again.showInterstitialByConfig();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo instanceof PromoDialog && promo.isShowing());
        promo.findViewById(R.id.promo_image).performClick();
        // Tapping the image opens the first promo's link as the intent data.
        assertEquals(AppConstants.promoList.get(0).link, shadowOf(again).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.promo_close).performClick();
        assertFalse(promo.isShowing());
        assertEquals(".Activity.MainActivity", started(again));

        // Back on the promo cancels it: home opens once.
        again.showInterstitialByConfig();
        // Cancel is what back does to a dialog, and it must still lead home.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(".Activity.MainActivity", started(again));
        TestSupport.idle();
        // After idling no second home launch is queued, so closing and cancelling never both
        // navigate.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsCloseAndAnotherVersionShowsTheUpdateDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A denial shows the error toast and finishes the splash.
        splash.onRequestPermissionsResult(1000, new String[]{"android.permission.READ_MEDIA_IMAGES"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        shadowOf(splash).clearNextStartedActivities();

        // A changed installed version code makes the next splash show the update dialog instead of
        // moving on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("A new version is available.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // While the update dialog is up, nothing is launched.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void noNetworkOrNoServerLeadsToIntroWhoseButtonTriesAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // A disconnected active network sends the splash to the intro.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(".Activity.IntActivity", started(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        shadowOf(cm).setActiveNetworkInfo(up);
        // With the network back and first open cleared, the only change left is the stopped
        // server.
        new PrefManager(app).setFirstOpen(false);
        server.stop();
        server = null;
        assertEquals(".Activity.IntActivity", started(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        IntActivity intro = Robolectric.buildActivity(IntActivity.class).setup().get();
        // The retry button restarts the splash and finishes the intro.
        intro.findViewById(R.id.btn_empty_try).performClick();
        assertEquals(".Activity.SplashActivity", started(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void settingsOpenFromBothHomesAndOfferVersionShareKakaoAndMoreApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both home activities open settings from the same menu item.
        shadowOf(main).clickMenuItem(R.id.item_option);
        assertEquals(".Activity.SettingActivity", started(main));
        WallpaerActivity wall = Robolectric.buildActivity(WallpaerActivity.class).setup().get();
        shadowOf(wall).clickMenuItem(R.id.item_option);
        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        // Share goes out wrapped in a chooser whose inner intent is ACTION_SEND.
        settings.findViewById(R.id.setting_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        settings.findViewById(R.id.setting_kakao).performClick();
        assertEquals("com.kakao.talk", shadowOf(settings).getNextStartedActivity().getPackage());
        // The more-apps button opens whatever URL this static holds at click time.
        AppConstants.moreAppsUrl = "https://apps.example/more";
        settings.findViewById(R.id.setting_more_apps).performClick();
        assertEquals(AppConstants.moreAppsUrl, shadowOf(settings).getNextStartedActivity().getDataString());
        Toolbar toolbar = settings.findViewById(R.id.setting_toolbar);
        // The toolbar's navigation button has no id, so every ImageButton child is clicked, and
        // settings must finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backLeavesSubTabThenAsksBeforeExitingWithoutAdProvider() {
        // Slot 4 is off, so back on home goes straight to the plain exit dialog.
        AppConstants.adConfigList.set(4, new AdConfig(false, 100, "admob"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bottomNav.setSelectedIndex(1);
        // currentFragmentTag is static and names the tab fragment now shown.
        assertEquals("FragmentFavourite", MainActivity.currentFragmentTag);
        // Back from a sub tab returns home instead of asking to exit.
        main.onBackPressed();
        assertEquals("FragmentHome", MainActivity.currentFragmentTag);

        // No ad provider is picked while the slot is off.
        assertEquals("NOTHING", BaseActivity.adNetwork);
        AlertDialog dialog = exitDialog(main);
        assertEquals(app.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // Negative closes the dialog and keeps the activity.
        assertFalse(dialog.isShowing() || main.isFinishing());

        AlertDialog again = exitDialog(main);
        // Positive finishes the activity and calls System.exit, which exits catches.
        assertTrue(exits(() -> {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
        }));
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitAdFollowsProviderAndEveryFifthOpenAsksForReviewFirst() {
        // Slot 4 on with the admob provider brings up the native ad dialog on back.
        AppConstants.adConfigList.set(4, new AdConfig(true, 100, "admob"));
        MainActivity admob = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idle lets the ad load before back is pressed.
        TestSupport.idle();
        admob.onBackPressed();
        Fragment ad = dialog(admob, "dlg_native_ad");
        assertTrue(ad instanceof AdmobNativeAdDialog);
        assertEquals("Ad", ((TextView) ad.requireView().findViewById(R.id.ad_headline)).getText().toString());
        ad.requireView().findViewById(R.id.exit_ad_cancel).performClick();
        TestSupport.idle();
        // Cancel removes the dialog and keeps the app open.
        assertNull(admob.getSupportFragmentManager().findFragmentByTag("dlg_native_ad"));
        assertFalse(admob.isFinishing());

        // Draws always miss (percent -1), so the exit slot falls back to its custom images.
        AppConstants.adConfigList.set(4, new AdConfig(true, -1, "admob"));
        AppConstants.customAdItems4.clear();
        AppConstants.customAdItems4.add(new AdItem(server.apiUrl(), "kakao"));
        // A launch count of 5 sets up the review step; after back the review count reads 6.
        PrefManager.setLaunchCount(5);
        MainActivity etc = Robolectric.buildActivity(MainActivity.class).setup().get();
        etc.onBackPressed();
        Fragment end = dialog(etc, "dialog_end_popup");
        assertTrue(end instanceof EndPopupDialog);
        assertEquals(6, PrefManager.getReviewCount());
        // One custom item yields one child in the exit ad container.
        assertEquals(1, ((ViewGroup) end.requireView().findViewById(R.id.exit_ad_container)).getChildCount());
        assertTrue(exits(() -> end.requireView().findViewById(R.id.exit_ad_exit).performClick()));
        assertTrue(etc.isFinishing());
    }

    @Test
    public void homeFillsBannerSlotAndShowsPopupUntilClosed() {
        // Mode 0 with slot 3 on fills the banner with an AdView; slot 8 with the custom provider
        // drives the popup.
        AppConstants.adNetworkMode = 0;
        AppConstants.adConfigList.set(3, new AdConfig(true, 100, "admob"));
        AppConstants.adConfigList.set(8, new AdConfig(true, 100, "custom"));
        AppConstants.popupAdItems.clear();
        AppConstants.popupAdItems.add(new AdItem(server.apiUrl().replace("speed_api.php", "file.php?file=pop1.png"), "share"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 ms lets the banner be added.
        idleFor(200);
        ViewGroup banner = main.findViewById(R.id.adView);
        assertTrue(banner.getVisibility() == View.VISIBLE && banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bdivider).getVisibility());

        View popup = main.findViewById(R.id.rl_ad_popup);
        // After 5 s the popup image has loaded, and its tag holds the image URL.
        idleFor(5000);
        assertEquals(AppConstants.popupAdItems.get(0).imageUrl, main.findViewById(R.id.ad_popup).getTag());
        // The popup is visible 35 s in.
        idleFor(30000);
        assertEquals(View.VISIBLE, popup.getVisibility());
        main.findViewById(R.id.ad_popup_close).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        // Closing stores the viewed flag and counts one viewed popup.
        assertTrue(PrefManager.getBoolean("popViewd", false));
        assertEquals(1, AppHelper.getPopupViewed());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(40000);
        // Once the popup has been viewed, a later home screen does not load it, even after 40 s.
        assertNull(later.findViewById(R.id.ad_popup).getTag());
    }
}
