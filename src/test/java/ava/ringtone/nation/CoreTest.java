/*
 * Three checks against the application context: the API form body built by AppHelper, DbHelper's
 * wallpaper and ringtone favourites, and the once-a-day popup flag that AdsManager's close button
 * sets and AppHelper reads back.
 */
package ava.ringtone.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.DBHelper.DbHelper;
import ava.ringtone.nation.Item.DownloadItem;
import ava.ringtone.nation.Item.WallpaperItem;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.SharedPref.PrefManager;
import ava.ringtone.nation.Utils.AdsManager;

import java.util.Date;

import okhttp3.FormBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestBodyCarriesEveryArgumentUnderItsField() {
        // Argument order: method, page, colour ids, wallpaper type, category id, search text,
        // wallpaper id, api_param.
        FormBody body = (FormBody) new AppHelper(context).getApiRequestBody("get_wallpaper", 3, "1,2", "hd", "7", "sea", "42", "key");
        String[] expected = {"method", "get_wallpaper", "page", "3", "color_ids", "1,2", "wall_type", "hd", "cid", "7",
                "search", "sea", "wallpaper_id", "42", "api_param", "key"};
        assertEquals(8, body.size());
        // expected alternates name and value, so field i is compared with entries 2i and 2i+1:
        // field 4 must be cid = "7".
        for (int i = 0; i < body.size(); i++) {
            assertEquals(expected[2 * i], body.name(i));
            assertEquals(expected[2 * i + 1], body.value(i));
        }
    }

    @Test
    public void wallpaperDetailsAndFavouritesRoundTrip() {
        DbHelper db = new DbHelper(context);
        WallpaperItem item = new WallpaperItem();
        item.setId("5");
        db.insertWallpaper(item, "latest");
        // true means the wallpaper is now a favourite; the second toggle below returns false and
        // removes it.
        assertTrue(db.toggleFavouriteWallpaper(item));
        // The favourite read back after refreshData must carry these details, views "9" and
        // resolution "1080x1920".
        db.updateWallpaperDetails("5", "9", "2", "1080x1920", "1 MB");
        db.refreshData();
        WallpaperItem fav = db.getFavouriteWallpapers().get(0);
        assertEquals("9", fav.getTotalViews());
        assertEquals("1080x1920", fav.getResolution());
        assertFalse(db.toggleFavouriteWallpaper(item));
        assertTrue(db.getFavouriteWallpapers().isEmpty());

        DownloadItem tone = new DownloadItem("r1", "Bell", "http://127.0.0.1/r1.mp3", "Classic");
        assertTrue(db.toggleFavouriteRingtone(tone));
        assertEquals("Bell", db.getFavouriteRingtones().get(0).getName());
        assertTrue(db.isFavouriteRingtone("r1"));
    }

    @Test
    public void popupCountsAsViewedOnlyOnTheDayItWasClosed() {
        // Starts at 0 with nothing stored for the popup yet.
        assertEquals(0, AppHelper.getPopupViewed());
        FrameLayout popup = new FrameLayout(context);
        ImageView close = new ImageView(context);
        AdsManager.setupPopupBanner(popup, new ImageView(context), close);
        // Closing marks the popup viewed for today; writing yesterday's date under "popViewTime"
        // in AppConstants.dateFormat turns it back to 0, so only a same-day date counts.
        close.performClick();
        assertEquals(1, AppHelper.getPopupViewed());
        PrefManager.putString("popViewTime", AppConstants.dateFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)));
        assertEquals(0, AppHelper.getPopupViewed());
    }
}
