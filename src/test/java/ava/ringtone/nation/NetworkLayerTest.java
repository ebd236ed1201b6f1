/*
 * Drives the wallpaper list loader against the local test server and checks what the list
 * endpoints return: paging, colour and category filters, and the view and download counters. Every
 * test goes through load. It starts one asynchronous request, pumps the main looper until the
 * listener answers, and insists on a success status before handing back the list. The pages field
 * keeps the page count from the latest answer, so a test reads it right after the load it cares
 * about.
 */
package ava.ringtone.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ava.ringtone.nation.AsyncTask.WallpaperListLoader;
import ava.ringtone.nation.Item.WallpaperItem;
import ava.ringtone.nation.Listener.WallpaperListLoadListener;
import ava.ringtone.nation.Methods.AppHelper;
import ava.ringtone.nation.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private StubServer server;
    private AppHelper helper;
    /**
     * Page count from the last finished load; the listener writes it and tests read it.
     */
    private String pages;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        helper = new AppHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks the test until one request completes; the other parameters of getApiRequestBody are
     * always passed as empty strings here.
     */
    private ArrayList<WallpaperItem> load(String method, int page, String colorIds, String cid, String wallpaperId) {
        // Slot 0 holds "status message" and slot 1 the list; an array lets the anonymous listener
        // write both.
        Object[] got = new Object[2];
        new WallpaperListLoader(new WallpaperListLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onWallpapersLoaded(String status, String message, String pageCount, ArrayList<WallpaperItem> list, int pageNum) {
                pages = pageCount;
                // The list is stored before the status because waitFor only watches slot 0, so
                // once slot 0 is set the list is already there.
                got[1] = list;
                got[0] = status + " " + message;
            }
        }, helper.getApiRequestBody(method, page, colorIds, "", cid, "", wallpaperId, "")).execute();
        TestSupport.waitFor(() -> got[0] != null);
        // Requires status "1" with an empty message, so an error answer fails here rather than
        // later as an empty list.
        assertEquals("1 ", got[0]);
        return (ArrayList<WallpaperItem>) got[1];
    }

    @Test
    public void latestWallpapersPageUntilAnEmptyPage() {
        Set<String> seen = new HashSet<>();
        int page = 1;
        ArrayList<WallpaperItem> list;
        // Stops at the first empty page; with three full pages, pages 1 to 3 pass and page 4 ends
        // the loop with page = 4.
        while (!(list = load("get_wallpaper_latest", page, "", "", "")).isEmpty()) {
            for (WallpaperItem item : list) {
                // An id may appear only once across all pages, so overlapping pages fail.
                assertTrue("page " + page + " repeats " + item.getId(), seen.add(item.getId()));
            }
            page++;
        }
        assertTrue(page > 2);
        // Reloads page 1 only to refresh pages; in the example above it must report "3", which is
        // page - 1.
        load("get_wallpaper_latest", 1, "", "", "");
        assertEquals(String.valueOf(page - 1), pages);
    }

    @Test
    public void colourAndCategoryFiltersNarrowTheList() {
        ArrayList<WallpaperItem> all = load("get_wallpaper_most_viewed", 1, "", "", "");
        ArrayList<WallpaperItem> red = load("get_wallpaper_most_viewed", 1, "1", "", "");
        assertFalse(red.isEmpty());
        for (int i = 0; i < red.size(); i++) {
            // Colour ids arrive as a comma-separated string, and every filtered item must carry id
            // 1.
            assertTrue(Arrays.asList(red.get(i).getColorIds().split(",")).contains("1"));
            if (i > 0) {
                // Most-viewed order must hold inside the filtered list: views never rise from one
                // row to the next.
                assertTrue(Integer.parseInt(red.get(i - 1).getTotalViews()) >= Integer.parseInt(red.get(i).getTotalViews()));
            }
        }
        // The filter must change the result set, not pass the same list through.
        assertNotEquals(ids(all), ids(red));

        WallpaperItem category = load("get_wallpaper_category", 1, "", "", "").get(0);
        ArrayList<WallpaperItem> inCategory = load("get_wallpaper", 1, "", category.getId(), "");
        assertFalse(inCategory.isEmpty());
        for (WallpaperItem item : inCategory) {
            assertEquals(category.getCategoryName(), item.getCategoryName());
        }
        // The unfiltered list must hold some other category, or the category check above would
        // pass trivially.
        assertTrue(all.stream().anyMatch(item -> !item.getCategoryName().equals(category.getCategoryName())));
    }

    private static Set<String> ids(ArrayList<WallpaperItem> list) {
        Set<String> ids = new HashSet<>();
        for (WallpaperItem item : list) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void viewsAndDownloadsAreCounted() {
        WallpaperItem first = load("get_wallpaper_latest", 1, "", "", "").get(0);
        // Two single fetches of the same item each count one view, hence the + 2 against the plain
        // list load.
        load("get_wallpaper_single", 0, "", "", first.getId());
        WallpaperItem viewed = load("get_wallpaper_single", 0, "", "", first.getId()).get(0);
        assertEquals(Integer.parseInt(first.getTotalViews()) + 2, Integer.parseInt(viewed.getTotalViews()));
        WallpaperItem downloaded = load("download_wallpaper", 0, "", "", first.getId()).get(0);
        // The download call adds one download; the single fetches before it must leave that
        // counter alone.
        assertEquals(Integer.parseInt(first.getTotalDownloads()) + 1, Integer.parseInt(downloaded.getTotalDownloads()));
    }
}
