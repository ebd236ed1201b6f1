/*
 * Wraps one private preferences file, "app_prefs", held in a static field that the constructor
 * fills, so instance and static methods all read and write the same store. A PrefManager must be
 * constructed before any static call, since prefs stays null until then. Every write goes through
 * apply, which updates the in-memory values at once and saves to disk in the background.
 */
package ava.ringtone.nation.SharedPref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. Creating one (MyApplication does at start) also sets the preferences behind the static calls.
 */
public class PrefManager {
    private static SharedPreferences prefs;

    public PrefManager(Context context) {
        // The application context is used so the static field keeps no activity alive. A later
        // construction points prefs at the same file again.
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFirstOpen() {
        // True until setFirstOpen(false) has been stored.
        return prefs.getBoolean("first_open", true);
    }

    public void setFirstOpen(Boolean firstOpen) {
        prefs.edit().putBoolean("first_open", firstOpen).apply();
    }

    public static void setLaunchCount(int count) {
        prefs.edit().putInt("launch_count", count).apply();
    }

    public static Integer getLaunchCount() {
        return prefs.getInt("launch_count", 0);
    }

    // Launches counted at start; every fifth one asks for a review on the way out.
    public static int getOpenCount() {
        return getLaunchCount();
    }

    // Used as a divisor by the review flow, so its default is not 0.
    public static Integer getInAppReviewToken() {
        return prefs.getInt("in_app_review_token", 5);
    }

    public static int getReviewCount() {
        return prefs.getInt("review_count", 0);
    }

    public static void setReviewCount(int count) {
        prefs.edit().putInt("review_count", count).apply();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
