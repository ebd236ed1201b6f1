/*
 * Runs once per process, before any activity or other component starts.
 */
package ava.ringtone.nation;

import android.app.Application;

import ava.ringtone.nation.SharedPref.PrefManager;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.github.inflationx.viewpump.ViewPump;

import timber.log.Timber;

/**
 * The app's start: sets up logging, Fresco, ViewPump and the preferences behind PrefManager's static calls before any activity
 * runs.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The debug tree is planted with no build check, so every build logs to logcat.
        Timber.plant(new Timber.DebugTree());
        Fresco.initialize(this);
        ViewPump.init(ViewPump.builder().build());
        // The instance is discarded; constructing it is what gives the static getters their
        // preferences.
        new PrefManager(this);
    }
}
