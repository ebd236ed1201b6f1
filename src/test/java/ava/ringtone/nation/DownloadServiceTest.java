/*
 * Drives DownloadService with start commands whose action is "com.mydownload.action." plus START,
 * ADD or STOP, and reads its progress from the text of notification 1002. Files come from the stub
 * server's file.php or, where timing or failure matters, from a private HttpServer or a closed
 * port, and are saved into a temporary folder as "tone" plus the item id. The queue lives in
 * static lists, so each test empties them and the sticky events first; tearDown destroys the
 * service and stops the server.
 */
package ava.ringtone.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ava.ringtone.nation.Activity.DownloadService;
import ava.ringtone.nation.Item.DownloadItem;
import ava.ringtone.nation.Utils.EventBusManager;
import ava.ringtone.nation.server.StubServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StubServer server;
    private ServiceController<DownloadService> controller;

    // The queue and sticky events are static: a test starts from an empty queue.
    static void clearQueue() {
        DownloadService.items.clear();
        DownloadService.fileNames.clear();
        DownloadService.filePaths.clear();
        DownloadService.downloadUrls.clear();
        DownloadService.totalCount = 0;
        EventBusManager.getBus().removeAllStickyEvents();
    }

    static String notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1002);
        // Returns "" while nothing has been posted, so waitFor can poll it from the start.
        return notification == null ? "" : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Before
    public void setUp() {
        clearQueue();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    private Intent intent(String action, String id, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setAction("com.mydownload.action." + action)
                .putExtra("downloadUrl", url)
                .putExtra("file_path", dir.getRoot().getPath())
                .putExtra("file_name", "tone" + id)
                .putExtra("item", new DownloadItem(id, "Tone " + id, url, "Classic"));
    }

    private String file(String name) {
        // The stub's API URL is reused with its script swapped, so ".../speed_api.php" becomes
        // ".../file.php?file=r02.mp3".
        return server.apiUrl().replace("speed_api.php", "file.php?file=" + name);
    }

    private DownloadService start(Intent intent) {
        // Creates the service and delivers one start command with id 1; the controller is kept for
        // tearDown, so every test must call start.
        controller = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private long length(String name) {
        return new File(dir.getRoot(), name).length();
    }

    @Test
    public void addedFileQueuesBehindTheRunningOneAndTheNotificationCountsBoth() throws Exception {
        // The first file's server answers only once the second file is queued.
        CountDownLatch gate = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; gate.await holds the response until the test
        // counts down.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        slow.start();
        DownloadService service = start(intent("START", "1", "http://127.0.0.1:" + slow.getAddress().getPort() + "/a.mp3"));
        // File 1 cannot finish yet, so this ADD is queued behind it and the notification counts 1
        // of 2 in progress.
        service.onStartCommand(intent("ADD", "2", file("r02.mp3")), 0, 2);
        assertEquals("1/2 Downloading", notificationText());
        gate.countDown();
        TestSupport.waitFor(() -> notificationText().equals("2/2 downloaded"));
        slow.stop(0);
        // tone1 holds the 3 bytes the slow server sent; tone2 is the stub server's r02.mp3 at 3840
        // bytes.
        assertEquals(3, length("tone1"));
        assertEquals(3840, length("tone2"));
        assertTrue(DownloadService.items.isEmpty());
    }

    @Test
    public void addIgnoresAnIdAlreadyQueued() {
        DownloadService service = start(intent("ADD", "1", file("r01.mp3")));
        // The same id "1" again leaves the lists and totalCount at one entry.
        service.onStartCommand(intent("ADD", "1", file("r01.mp3")), 0, 2);
        assertEquals(1, DownloadService.items.size());
        assertEquals(1, DownloadService.downloadUrls.size());
        assertEquals(1, DownloadService.totalCount);
        assertEquals("1/1 Downloading", notificationText());
    }

    @Test
    public void stopClearsAllFourLists() {
        DownloadService service = start(intent("ADD", "1", file("r01.mp3")));
        service.onStartCommand(intent("ADD", "2", file("r02.mp3")), 0, 2);
        // STOP's id and empty URL play no part in these checks; it empties all four lists, resets
        // totalCount and leaves the foreground state.
        service.onStartCommand(intent("STOP", "3", ""), 0, 3);
        assertTrue(DownloadService.items.isEmpty() && DownloadService.fileNames.isEmpty()
                && DownloadService.filePaths.isEmpty() && DownloadService.downloadUrls.isEmpty());
        assertEquals(0, DownloadService.totalCount);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void filesTheServerDoesNotHaveOrThatCannotBeReachedAreDroppedUnsavedAndTheQueueMovesOn() throws IOException {
        int closedPort;
        // Opening and closing a ServerSocket yields a port that was free moments ago, so nothing
        // is expected to listen there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // "missing" is a name the stub server does not serve.
        DownloadService service = start(intent("ADD", "1", file("missing")));
        service.onStartCommand(intent("ADD", "2", "http://127.0.0.1:" + closedPort + "/r.mp3"), 0, 2);
        service.onStartCommand(intent("START", "3", file("r02.mp3")), 0, 3);
        // Failed files still count toward the total, so the run ends at "3/3 downloaded" with only
        // tone3 on disk.
        TestSupport.waitFor(() -> notificationText().equals("3/3 downloaded"));
        assertEquals(3840, length("tone3"));
        assertFalse(new File(dir.getRoot(), "tone1").exists() || new File(dir.getRoot(), "tone2").exists());
        assertTrue(DownloadService.items.isEmpty());
    }
}
