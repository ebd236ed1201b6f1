/*
 * Launches MainActivity with different showCategories and showMoreApps flags and checks the tab
 * count and what each tap does. A tab either swaps the fragment in R.id.frame_container and
 * records its tag in MainActivity.currentFragmentTag, or, for the more-apps tab, starts an
 * ACTION_VIEW intent. Every ad slot is switched off first and a stub server runs for each test.
 */
package ava.ringtone.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ava.ringtone.nation.Activity.MainActivity;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Fragment.CategoryFragment2;
import ava.ringtone.nation.Fragment.FavouriteFragment;
import ava.ringtone.nation.Fragment.HomeFragment;
import ava.ringtone.nation.Item.AdConfig;
import ava.ringtone.nation.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BottomNavTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        for (int i = 0; i < 10; i++) {
            AppConstants.adConfigList.set(i, new AdConfig(false, 0, ""));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Home and favourites are always there and each flag adds one tab: 2 with neither, 3 with one,
     * 4 with both.
     */
    private MainActivity launch(boolean showCategories, boolean showMoreApps, int tabs) {
        AppConstants.showCategories = showCategories;
        AppConstants.showMoreApps = showMoreApps;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        // Intents started during launch are dropped, so a later getNextStartedActivity returns
        // only what a tap started.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(tabs, activity.bottomNav.getChildCount());
        return activity;
    }

    private Fragment tap(MainActivity activity, int tab) {
        // Each child is one tab; after the click and TestSupport.idle, the fragment now in the
        // container is returned.
        activity.bottomNav.getChildAt(tab).performClick();
        TestSupport.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void tabsFollowFlagsAndSwitchScreens() {
        launch(false, false, 2);
        launch(true, false, 3);
        MainActivity moreOnly = launch(false, true, 3);
        // With only more apps shown, it is the third tab, index 2.
        tap(moreOnly, 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(moreOnly).getNextStartedActivity().getAction());

        MainActivity activity = launch(true, true, 4);
        assertTrue(tap(activity, 1) instanceof FavouriteFragment);
        assertEquals("FragmentFavourite", MainActivity.currentFragmentTag);
        assertTrue(tap(activity, 2) instanceof CategoryFragment2);
        assertEquals("FragmentCategory", MainActivity.currentFragmentTag);
        // The more-apps tab opens its link but leaves the category fragment in place.
        assertTrue(tap(activity, 3) instanceof CategoryFragment2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(tap(activity, 0) instanceof HomeFragment);
        assertEquals("FragmentHome", MainActivity.currentFragmentTag);
    }
}
