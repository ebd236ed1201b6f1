/*
 * Exercises the ringtone home screen of MainActivity against the local server: the popular,
 * favourite and category tabs, search, preview playback, and the download hand-off to
 * DownloadService. Each test starts on the popular tab with ten rows. list waits for the shown
 * fragment's ringtone_list to reach the expected count and lays it out, and then view and text
 * reach into bound rows by adapter position. Playback state is read from the static
 * ItemCache.player, and tearDown clears it and ItemAdapterHelper because statics outlive a test.
 */
package ava.ringtone.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.nation.Activity.DownloadService;
import ava.ringtone.nation.Activity.MainActivity;
import ava.ringtone.nation.Adapter.ItemAdapterHelper;
import ava.ringtone.nation.Adapter.ItemCache;
import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.server.StubServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingtoneScreensTest {
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        AppConstants.showCategories = true;
        // Every media source reports a 1000 ms length and prepares with no delay, so previews
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ItemCache.release();
        ItemAdapterHelper.reset();
        // Undoes the flag set in setUp so later test classes see the default.
        AppConstants.showCategories = false;
        server.stop();
    }

    private View shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).requireView();
    }

    // Waits for the shown list to hold rows items, then lays it out so its rows are bound.
    private RecyclerView list(int rows) {
        TestSupport.waitFor(() -> ((RecyclerView) shown().findViewById(R.id.ringtone_list)).getAdapter().getItemCount() == rows);
        RecyclerView list = shown().findViewById(R.id.ringtone_list);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list gets a fixed 1000 by 5000 size to bind the rows the tests touch.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /**
     * Throws a NullPointerException if the row is not bound.
     */
    private View view(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private String text(RecyclerView list, int row, int id) {
        return ((TextView) view(list, row, id)).getText().toString();
    }

    @Test
    public void tabsListPopularFavouritesCategoriesAndSearchResults() {
        RecyclerView list = list(10);
        assertEquals("Laughing Baby", text(list, 0, R.id.ringtone_name));
        assertEquals("Funny", text(list, 0, R.id.ringtone_category));
        // Favouriting rows 0 and 3 sets up the two-row favourite tab checked next, in tapping
        // order.
        view(list, 0, R.id.ringtone_favourite).performClick();
        view(list, 3, R.id.ringtone_favourite).performClick();

        activity.bottomNav.setSelectedIndex(1);
        list = list(2);
        assertEquals("Laughing Baby", text(list, 0, R.id.ringtone_name));
        assertEquals("Forest Birds", text(list, 1, R.id.ringtone_name));

        activity.bottomNav.setSelectedIndex(2);
        list = list(3);
        assertEquals("Classic", text(list, 0, R.id.ringtone_name));
        // Opening a category replaces the list with its five ringtones and puts its name in the
        // action bar title.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list = list(5);
        assertEquals("Old Phone", text(list, 0, R.id.ringtone_name));
        assertEquals("Classic", text(list, 4, R.id.ringtone_category));
        assertEquals("Classic", activity.getSupportActionBar().getTitle());

        // Search opens as a menu action, and idle lets its fragment come up before the field is
        // filled.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_search));
        TestSupport.idle();
        ((EditText) shown().findViewById(R.id.ringtone_search_text)).setText("clock");
        shown().findViewById(R.id.ringtone_search_button).performClick();
        list = list(1);
        assertEquals("Grand Clock", text(list, 0, R.id.ringtone_name));
    }

    @Test
    public void tapPlaysThePreviewAnotherRowSwitchesItAndATabSwitchReleasesIt() {
        RecyclerView list = list(10);
        // A row tap starts a preview; list is called again so the rows rebind and show the new
        // button text.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list = list(10);
        MediaPlayer first = ItemCache.player;
        assertEquals(State.STARTED, shadowOf(first).getState());
        // The preview URL is the API URL with its script swapped for the file endpoint, so the
        // server must serve both from one base.
        assertEquals(DataSource.toDataSource(server.apiUrl().replace("speed_api.php", "file.php?file=r07.mp3")),
                shadowOf(first).getDataSource());
        assertEquals("Stop", text(list, 0, R.id.ringtone_play));

        view(list, 1, R.id.ringtone_play).performClick();
        list = list(10);
        // Starting another row releases the first player rather than pausing it.
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(State.STARTED, shadowOf(ItemCache.player).getState());
        assertEquals("Play", text(list, 0, R.id.ringtone_play));
        assertEquals("Stop", text(list, 1, R.id.ringtone_play));

        // Tapping the playing row again stops it and clears the shared player.
        view(list, 1, R.id.ringtone_play).performClick();
        assertNull(ItemCache.player);
        view(list(10), 2, R.id.ringtone_play).performClick();
        MediaPlayer third = ItemCache.player;
        // Switching tabs releases a running preview.
        activity.bottomNav.setSelectedIndex(1);
        assertNull(ItemCache.player);
        assertEquals(State.END, shadowOf(third).getState());
    }

    @Test
    public void downloadButtonStartsTheServiceThatSavesTheRingtone() {
        // Clears download queue state left by other tests, so the notification counts only this
        // download.
        DownloadServiceTest.clearQueue();
        RecyclerView list = list(10);
        view(list, 1, R.id.ringtone_download).performClick();
        // Robolectric records the start request but does not run the service, so the service is
        // built from the same intent below.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals("com.mydownload.action.START", intent.getAction());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                activity.getString(R.string.app_name));
        assertEquals(dir.getPath(), intent.getStringExtra("file_path"));
        ServiceController<DownloadService> service =
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> DownloadServiceTest.notificationText().equals("1/1 downloaded"));
        // The file is saved under the ringtone's name in the app folder of the public ringtones
        // directory.
        assertEquals(3840, new File(dir, "Old Phone").length());
        service.destroy();
    }
}
