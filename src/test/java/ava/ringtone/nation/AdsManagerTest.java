/*
 * Checks AdsManager through the static ad settings in AppConstants: a slot's on switch, percent
 * and provider name decide the provider string, adNetworkMode switches an "admob" slot between
 * AdMob and Audience Network, and custom slots need at least one AdItem. Banners are checked by
 * the first child placed in the container and its visibility, custom images by the intent their
 * click starts.
 */
package ava.ringtone.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.AdConfig;
import ava.ringtone.nation.Item.AdItem;
import ava.ringtone.nation.Utils.AdsManager;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @After
    public void tearDown() {
        // All ten slots go back to off with percent 0 and an empty provider, and the network mode
        // to 0, so no test sees another's settings.
        for (int i = 0; i < 10; i++) AppConstants.adConfigList.set(i, new AdConfig(false, 0, ""));
        AppConstants.adNetworkMode = 0;
    }

    /**
     * adType is the slot's index in adConfigList.
     */
    private static void slot(int adType, boolean enabled, int percent, String provider) {
        AppConstants.adConfigList.set(adType, new AdConfig(enabled, percent, provider));
    }

    /**
     * Leaves exactly one item, whose link decides what a click does.
     */
    private static void items(ArrayList<AdItem> list, String link) {
        list.clear();
        list.add(new AdItem("http://127.0.0.1:1/ad.png", link));
    }

    @Test
    public void providerFollowsSlotSwitchPercentAndNetwork() {
        // Slot 1 switched off gives NOTHING even at 100 percent, and switched on at 0 percent also
        // gives NOTHING.
        slot(1, false, 100, "admob");
        assertEquals("NOTHING", AdsManager.chooseAdProvider(1));
        slot(1, true, 0, "admob");
        assertEquals("NOTHING", AdsManager.chooseAdProvider(1));
        slot(1, true, 100, "admob");
        AppConstants.adNetworkMode = 0;
        assertEquals("ADMOB", AdsManager.chooseAdProvider(1));
        // Network mode 2 turns the same "admob" slot into FACEBOOK, while "iron" below gives IRON
        // with mode 2 still set.
        AppConstants.adNetworkMode = 2;
        assertEquals("FACEBOOK", AdsManager.chooseAdProvider(1));
        slot(1, true, 100, "iron");
        assertEquals("IRON", AdsManager.chooseAdProvider(1));
        slot(1, true, 100, "custom");
        // A "custom" slot gives ETC only once its image list, customAdItems1 for slot 1, holds an
        // item.
        AppConstants.customAdItems1.clear();
        assertEquals("NOTHING", AdsManager.chooseAdProvider(1));
        items(AppConstants.customAdItems1, "share");
        assertEquals("ETC", AdsManager.chooseAdProvider(1));
        slot(7, true, 100, "custom");
        slot(9, true, 100, "custom");
        assertEquals("NOTHING", AdsManager.chooseAdProvider(7));
        assertEquals("NOTHING", AdsManager.chooseAdProvider(9));
    }

    @Test
    public void noFallbackChoiceIsAdmobUpToPercentElseCustomImages() {
        slot(4, false, 100, "admob");
        assertEquals("NOTHING", AdsManager.chooseAdProviderNoFallback(4));
        // Without fallback the provider name and network mode are ignored: an "iron" slot at 99
        // percent in mode 2 answers ADMOB on each of 500 calls.
        slot(4, true, 99, "iron");
        AppConstants.adNetworkMode = 2;
        for (int i = 0; i < 500; i++) {
            assertEquals("ADMOB", AdsManager.chooseAdProviderNoFallback(4));
        }
        // A negative percent skips AdMob and falls to the slot's custom images: NOTHING while
        // customAdItems4 is empty, ETC once it holds an item.
        slot(4, true, -1, "admob");
        AppConstants.customAdItems4.clear();
        assertEquals("NOTHING", AdsManager.chooseAdProviderNoFallback(4));
        items(AppConstants.customAdItems4, "kakao");
        assertEquals("ETC", AdsManager.chooseAdProviderNoFallback(4));
    }

    @Test
    public void bannerSlotIsFilledByItsProvider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Audience Network banner is added but leaves the container's visibility as it was.
        Object[][] cases = {{"admob", 0, com.google.android.gms.ads.AdView.class, View.VISIBLE},
                {"admob", 2, com.facebook.ads.AdView.class, View.GONE}, {"iron", 0, IronSourceBannerLayout.class, View.VISIBLE},
                {"custom", 0, ImageView.class, View.VISIBLE}};
        items(AppConstants.customAdItems3, "share");
        for (Object[] c : cases) {
            // Each case is provider, network mode, expected class of the first child and expected
            // visibility; the container starts GONE, so a VISIBLE result shows the loader turned
            // it on.
            slot(3, true, 100, (String) c[0]);
            AppConstants.adNetworkMode = (int) c[1];
            LinearLayout banner = new LinearLayout(activity);
            banner.setVisibility(View.GONE);
            AdsManager.loadBannerForType(banner, activity, 3);
            TestSupport.idle();
            assertEquals(c[3], banner.getVisibility());
            assertTrue(c[2] + " in " + banner.getChildAt(0), ((Class<?>) c[2]).isInstance(banner.getChildAt(0)));
        }
        slot(3, false, 100, "admob");
        LinearLayout off = new LinearLayout(activity);
        AdsManager.loadBannerForType(off, activity, 3);
        assertEquals(View.GONE, off.getVisibility());
    }

    @Test
    public void customImageClickSharesOpensKakaoOrFollowsValidUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One click per link: "share" opens a chooser, "kakao" targets the package checked below,
        // a valid URL is opened as intent data, and text that is not a URL starts nothing.
        String[] links = {"share", "kakao", "https://apps.example/promo", "not a url"};
        Intent[] opened = new Intent[links.length];
        for (int i = 0; i < links.length; i++) {
            ArrayList<AdItem> list = new ArrayList<>();
            items(list, links[i]);
            LinearLayout box = new LinearLayout(activity);
            AdsManager.addCustomAdImage(box, activity, list);
            box.getChildAt(0).performClick();
            // getNextStartedActivity removes what it returns, so each slot holds only its own
            // click's intent, or null.
            opened[i] = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, opened[0].getAction());
        assertEquals("com.kakao.talk", opened[1].getPackage());
        assertEquals(links[2], opened[2].getDataString());
        assertNull(opened[3]);
    }
}
