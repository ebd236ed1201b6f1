/*
 * Shared setup and looper helpers for the Robolectric tests: each test class calls startServer in
 * setUp and stops the returned server in tearDown, and waitFor polls app state that background
 * threads change.
 */
package ava.ringtone.nation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ava.ringtone.nation.Constant.AppConstants;
import ava.ringtone.nation.Item.AdConfig;
import ava.ringtone.nation.server.StubServer;

public final class TestSupport {
    // Starts the server stand-in on a free port and points the app at it, with every ad slot off as before a config loads
    // (app statics outlive a test class).
    public static StubServer startServer() {
        for (int i = 0; i < 10; i++) {
            AppConstants.adConfigList.set(i, new AdConfig(false, 0, ""));
        }
        // Port 0 lets the system pick a free port, and serverUrl is pointed at it on every start.
        StubServer server = StubServer.start(0);
        AppConstants.serverUrl = server.apiUrl();
        return server;
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper, its clock moving with real time, until cond holds; fails after 10 s.
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // The real sleep gives background threads time, and the clock advance after it
                // runs the delayed posts that fall within it.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
