/*
 * Plain static fields with defaults that hold until some code assigns them; nothing here
 * synchronises access. The static block fills the ad slot list when the class loads, before any
 * reader can see it.
 */
package ava.ringtone.nation.Constant;

import android.net.Uri;

import ava.ringtone.nation.Item.AdConfig;
import ava.ringtone.nation.Item.AdItem;
import ava.ringtone.nation.Item.ColorItem;
import ava.ringtone.nation.Item.WallpaperItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's shared state. The server's app config fills the ad, screen and menu settings (WebRequestTask); the rest are the
 * app's own lists and state.
 */
public class AppConstants {

    // Every request is posted to this address.
    public static String serverUrl = "http://app.ringtone-api.example/ringtone/speed_api.php";
    public static String apiParam = "";

    // Ad slots 0 to 9, all off until the config arrives.
    public static ArrayList<AdConfig> adConfigList = new ArrayList<>();
    /**
     * The ad and screen fields keep Java defaults (0, false) or empty strings and lists until the
     * config is applied.
     */
    public static int adNetworkMode;
    public static String adMobBannerId = "", adMobInterstitialId = "", adMobNativeId = "", rewardedInterstitialAdId = "";
    public static String facebookBannerId = "", facebookInterstitialId = "", facebookRectangleId = "", ironSourceAppKey = "";
    public static ArrayList<AdItem> customAdItems1 = new ArrayList<>(), customAdItems2 = new ArrayList<>(),
            customAdItems3 = new ArrayList<>(), customAdItems4 = new ArrayList<>(), customAdItems5 = new ArrayList<>(),
            popupAdItems = new ArrayList<>(), promoList = new ArrayList<>();
    /**
     * The default of 3 holds until the config supplies ad_show_interval.
     */
    public static int adShowInterval = 3;
    /**
     * Only declared here, starting at 0.
     */
    public static int adClickCount;

    public static boolean checkUpdate;
    public static String latestVersionCode = "", updateMessage = "";
    public static boolean openMainScreen, openWallpaperScreen, showTabLayout, showCategories, showMoreApps, isCategoryVisible;
    public static String moreAppsUrl = "", topicName = "";

    public static ArrayList<WallpaperItem> wallpaperList = new ArrayList<>();
    public static ArrayList<ColorItem> wallpaperColors = new ArrayList<>();
    public static Uri wallpaperUri;
    public static File wallpaperFile;
    public static String searchItem = "";
    /**
     * One shared formatter with a fixed pattern and Locale.US, so its digits do not depend on the
     * device language; SimpleDateFormat keeps state while working, so use it from one thread at a
     * time.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // Code that reads adConfigList.get(i) for i below 10 finds an entry before any config
        // arrives; applying the config replaces the whole list with the server's slots.
        for (int i = 0; i < 10; i++) {
            adConfigList.add(new AdConfig(false, 0, ""));
        }
    }
}
