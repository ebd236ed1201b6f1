/*
 * Exercises the wallpaper side against the local server: home tabs and paging, the details pager,
 * downloads with and without the permission and rewarded-ad steps, a broken download, tag search,
 * sharing and setting the wallpaper. Most tests start with openDetails, which taps the first
 * popular wallpaper and builds WallPaperDetailsActivity from the intent that tap launched.
 * grantAndDownload then grants storage access and waits for the saved file. grid finds a tab
 * fragment by tag and waits until its list holds the expected count, and image reads the image URL
 * kept in a row's tag. Saved files take the last part of the image URL plus ".jpg", in the app
 * folder under public Pictures.
 */
package ava.ringtone.nation;

import static ava.ringtone.nation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ava.ringtone.nation.Activity.SetWallpaperActivity;
import ava.ringtone.nation.Activity.WallPaperDetailsActivity;
import ava.ringtone.nation.Activity.WallpaerActivity;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.AdConfig;
import ava.ringtone.nation.Item.ColorItem;
import ava.ringtone.nation.server.StubServer;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private WallpaerActivity home;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        AppConstants.showCategories = true;
        // A single colour replaces any colours that earlier tests left behind.
        AppConstants.wallpaperColors.clear();
        AppConstants.wallpaperColors.add(new ColorItem("1", "Red", "#E53935"));
        home = Robolectric.buildActivity(WallpaerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // One test switches slot 9 on; resetting it here keeps it off for the others.
        AppConstants.adConfigList.set(9, new AdConfig(false, 0, ""));
    }

    private RecyclerView grid(String tag, int count) {
        RecyclerView[] rv = new RecyclerView[1];
        waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
            // The fragment or its view may not exist yet, so each poll looks them up again.
            rv[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.rv_wallpaper);
            // A child count above zero means rows have been laid out, so their view holders can be
            // found.
            return rv[0] != null && rv[0].getAdapter().getItemCount() == count && rv[0].getChildCount() > 0;
        });
        return rv[0];
    }

    private String image(RecyclerView rv, int position) {
        return (String) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_wallpaper).getTag();
    }

    private WallPaperDetailsActivity openDetails() {
        grid("Popular", 10).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The tap passes position type 1 and page 2 to the details screen.
        assertEquals(1, intent.getIntExtra("pos_type", -1));
        assertEquals(2, intent.getIntExtra("page", -1));
        return Robolectric.buildActivity(WallPaperDetailsActivity.class, intent).setup().get();
    }

    private File grantAndDownload(WallPaperDetailsActivity details, int button) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        details.findViewById(button).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        // w0020.png is the first popular wallpaper, saved with ".jpg" appended.
        File file = new File(folder, "w0020.png.jpg");
        waitFor(file::exists);
        return file;
    }

    @Test
    public void homeTabsShowTheirGridsAndPageOnScroll() {
        RecyclerView popular = grid("Popular", 10);
        assertTrue(image(popular, 0).endsWith("w0020.png"));
        popular.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_wallpaper_fav).performClick();
        // Scrolling to the last of the first ten rows loads the next page, giving 20 rows.
        popular.scrollToPosition(9);
        grid("Popular", 20);

        home.bottomNav.setSelectedIndex(1);
        // Latest comes in a different order, so its first image differs from Popular's.
        assertTrue(image(grid("Latest", 10), 0).endsWith("w0025.png"));
        // Back from Latest returns to Popular rather than to the exit dialog.
        home.onBackPressed();
        // Popular is rebuilt with its first page of ten.
        grid("Popular", 10);
        // Back must not have shown an exit dialog.
        assertNull(ShadowDialog.getLatestDialog());
        home.bottomNav.setSelectedIndex(2);
        RecyclerView favourites = grid("Favourite", 1);
        assertTrue(image(favourites, 0).endsWith("w0020.png"));
        // The favourite added above shows with its heart selected.
        assertTrue(favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_wallpaper_fav).isSelected());

        home.bottomNav.setSelectedIndex(3);
        // There are four categories; the first opens a grid of its eight wallpapers, titled with
        // its name.
        grid("Categories", 4).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(image(grid("Nature", 8), 0).endsWith("w0008.png"));
        assertEquals("Nature", home.getSupportActionBar().getTitle());
    }

    @Test
    public void detailsFillInAndLoadMoreAtTheLastItem() {
        WallPaperDetailsActivity details = openDetails();
        TextView resolution = details.findViewById(R.id.tv_details_resolution);
        waitFor(() -> resolution.getText().length() > 0);
        // The resolution is filled in once the image has loaded.
        assertEquals("1080x1920", resolution.getText().toString());
        // Opening the details writes the item's view count into the shared list.
        assertEquals("1201", AppConstants.wallpaperList.get(0).getTotalViews());
        assertTrue(((TextView) details.findViewById(R.id.tv_details_size)).getText().length() > 0);

        ((ViewPager) details.findViewById(R.id.vp_wall_details)).setCurrentItem(9);
        waitFor(() -> AppConstants.wallpaperList.size() == 20);
    }

    @Test
    public void downloadSavesOnceThenSaysAlreadySaved() {
        WallPaperDetailsActivity details = openDetails();
        File file = grantAndDownload(details, R.id.wallpaper_download);
        waitFor(() -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
        // A second download of the same file is refused with a toast instead of being saved again.
        details.findViewById(R.id.wallpaper_download).performClick();
        waitFor(() -> "Wallpaper already saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Unchecked cast: T is whatever the caller assigns to, so a fragment of the wrong type fails
     * at the caller.
     */
    private static <T extends Fragment> T shown(WallPaperDetailsActivity details, String tag) {
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) details.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void downloadAsksPermissionThenPlaysTheRewardedAdBeforeSaving() {
        // Slot 9 on at 100 percent puts the rewarded ad step before a download.
        AppConstants.adConfigList.set(9, new AdConfig(true, 100, "admob"));
        WallPaperDetailsActivity details = openDetails();
        details.findViewById(R.id.wallpaper_download).performClick();
        // Without the permission, the download first shows the permission explanation dialog.
        DialogFragment ask = shown(details, "custom_persmissions_screen");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ask.getDialog().findViewById(R.id.btn_yes).performClick();
        // Confirming the first dialog brings up a second one, and its yes leads on to the ad
        // fragment.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask.getDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        DialogFragment ad = shown(details, "AdDialogFragment");
        // Confirming the ad ends with the wallpaper saved.
        ad.getDialog().findViewById(R.id.btn_yes).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        waitFor(new File(folder, "w0020.png.jpg")::exists);

        // With ironSource, a screen opened once a video is already available still saves its own
        // wallpaper when the video closes.
        AppConstants.adConfigList.set(9, new AdConfig(true, 100, "iron"));
        // This first screen is left open, so the second one is created after the video is already
        // available.
        Robolectric.buildActivity(WallPaperDetailsActivity.class, details.getIntent()).setup();
        TestSupport.idle();
        WallPaperDetailsActivity second = Robolectric.buildActivity(WallPaperDetailsActivity.class,
                new Intent(details.getIntent()).putExtra("pos", 1)).setup().get();
        second.findViewById(R.id.wallpaper_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        ((DialogFragment) shown(second, "AdDialogFragment")).getDialog().findViewById(R.id.btn_yes).performClick();
        String url = AppConstants.wallpaperList.get(1).getImageUrl();
        // The saved name is the part of the URL after the last '=', plus ".jpg".
        waitFor(new File(folder, url.substring(url.lastIndexOf('=') + 1) + ".jpg")::exists);
    }

    @Test
    public void aDownloadCutShortLeavesNoFileAndTheNextTrySavesIt() throws IOException {
        // The first answer breaks off inside its only chunk, the second is whole.
        ServerSocket cut = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves exactly two connections, one per download attempt, and then the thread ends.
            for (int i = 0; i < 2; i++) {
                try (Socket socket = cut.accept()) {
                    // A single read takes in the request, which is not checked.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // Chunk sizes are hexadecimal, so 64 means 100 bytes, matching the body
                    // written next.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n".getBytes());
                    out.write(new byte[100]);
                    // The first answer stops after the chunk data with no terminator and the
                    // socket closes, so that download ends early; the second closes the chunk and
                    // sends the zero-length last chunk.
                    out.write((i == 0 ? "" : "\r\n0\r\n\r\n").getBytes());
                } catch (IOException ignored) {
                }
            }
        }).start();
        WallPaperDetailsActivity details = openDetails();
        // Points the shown wallpaper at this server, and the file name follows from the URL.
        AppConstants.wallpaperList.get(0).setImageUrl("http://127.0.0.1:" + cut.getLocalPort() + "/file.php?file=cut.png");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name)), "cut.png.jpg");
        details.findViewById(R.id.wallpaper_download).performClick();
        waitFor(() -> app.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // A cut-off download must leave no partial file behind.
        assertFalse(file.exists());
        details.findViewById(R.id.wallpaper_download).performClick();
        waitFor(() -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));
        // The retry saves exactly the 100 body bytes.
        assertEquals(100, file.length());
        cut.close();
    }

    @Test
    public void aTagOpensTheWallpaperSearchWithIt() {
        WallPaperDetailsActivity details = openDetails();
        RecyclerView tags = details.findViewById(R.id.rv_tags);
        waitFor(() -> tags.getChildCount() > 0);
        TextView chip = (TextView) tags.getChildAt(0);
        // Centre of the first tag chip, in the list's coordinates.
        float x = chip.getLeft() + chip.getWidth() / 2f, y = chip.getTop() + chip.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        // A real down and up pair goes through the list's touch handling, as a finger tap would.
        tags.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        tags.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent search = shadowOf(details).getNextStartedActivity();
        assertEquals(chip.getText().toString(), search.getStringExtra("search_item"));
        // The search intent is fed into a new wallpaper home to check the search grid.
        home = Robolectric.buildActivity(WallpaerActivity.class, search).setup().get();
        assertTrue(image(grid(app.getString(R.string.search), 1), 0).endsWith("w0020.png"));
    }

    @Test
    public void shareAndKakaoSendTheFile() {
        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        kakao.activityInfo.name = "com.kakao.talk.activity.IntentFilterActivity";
        kakao.activityInfo.applicationInfo = new ApplicationInfo();
        kakao.activityInfo.applicationInfo.packageName = "com.kakao.talk";
        // Registers an activity for image/jpeg sends in that package, so the second share button
        // finds a target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), kakao);
        // Android keeps the public folders inside external storage, where the FileProvider looks;
        // Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        WallPaperDetailsActivity details = openDetails();
        // The share button downloads the wallpaper first and then starts a chooser.
        File file = grantAndDownload(details, R.id.wallpaper_shareapp);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(details).getNextStartedActivity()) != null);
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertSharesFile(share, file);

        details.findViewById(R.id.wallpaper_kakaotalk).performClick();
        waitFor(() -> (started[0] = shadowOf(details).getNextStartedActivity()) != null);
        // The second button sends straight to the registered package.
        assertEquals("com.kakao.talk", started[0].getComponent().getPackageName());
        assertSharesFile(started[0], file);
    }

    // Another app gets a content URI that it may read (a file URI would throw from Android 7 on).
    private void assertSharesFile(Intent intent, File file) {
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI must resolve to the saved file's name and size.
        try (Cursor cursor = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void setWallpaperCropsThenSetsHomeLockAndBoth() {
        WallPaperDetailsActivity details = openDetails();
        // Set-as downloads first and then starts SetWallpaperActivity.
        grantAndDownload(details, R.id.wallpaper_setas);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(details).getNextStartedActivity()) != null);
        ShadowWallpaperManager manager = shadowOf(WallpaperManager.getInstance(app));
        int[] buttons = {R.id.homeScreenButton, R.id.lockScreenButton, R.id.homeAndLockScreenButton};
        for (int button : buttons) {
            // Each target gets a fresh activity built from the same intent.
            SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class, started[0]).setup().get();
            CropImageView crop = set.findViewById(R.id.iv_crop);
            // Cropping can start only after the image has loaded into the view.
            waitFor(() -> crop.getDrawable() != null);
            set.findViewById(R.id.ig_crop).performClick();
            set.findViewById(R.id.button_setwallpaper).performClick();
            // The chooser dialog's button picks home, lock or both.
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            waitFor(set::isFinishing);
            assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
            Bitmap home = manager.getBitmap(WallpaperManager.FLAG_SYSTEM);
            Bitmap lock = manager.getBitmap(WallpaperManager.FLAG_LOCK);
            // Home alone leaves lock empty; lock alone sets a lock bitmap unlike the earlier home
            // one; both gives home and lock the same bitmap.
            assertTrue(button == R.id.homeScreenButton ? home != null && lock == null
                    : button == R.id.lockScreenButton ? lock != null && lock != home : lock == home);
        }
    }
}
