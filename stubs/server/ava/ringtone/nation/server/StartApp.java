// The host for README's start command (not a test; the default test run skips it): starts the server stand-in on
// 127.0.0.1, points the app at it and launches the manifest's launcher activity under Robolectric the way Android would,
// following each activity it starts, printing each screen's visible texts and saving a PNG of it under target/screens/.
package ava.ringtone.nation.server;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ava.ringtone.nation.Constant.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        AppConstants.serverUrl = server.apiUrl();
        System.out.println("Server stand-in at " + server.apiUrl());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("ava.ringtone.nation");
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            // Unlike Android, the activity that started this one is never paused or stopped here;
            // it stays resumed beside the new one.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            intent = null;
            ShadowActivity.PermissionsRequest answered = null;
            // Unlike a device, which waits on the user, each screen gets at most 60 rounds of 200
            // ms before it is shown, and the run visits no more than six screens.
            for (int i = 0; i < 60 && intent == null; i++) {
                settle(200);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null && request != answered) {
                    // The user allows what the app asks for, as on a device.
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    answered = request;
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                }
                Intent next = shadow.getNextStartedActivity();
                // The permission prompt is the system's own screen, answered above.
                intent = next != null && next.getComponent() != null ? next : null;
            }
            show(screen, activity);
        }
        server.stop();
    }

    /**
     * Unlike a device, whose main thread runs continuously, queued main-looper work runs here only
     * when idle() is called, after each sleep gives background threads time to progress.
     */
    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + screen + ": " + name + "\n  " + String.join(" | ", texts));
        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + screen + "-" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + file);
        } catch (Throwable e) {
            System.out.println("  no PNG: the native graphics runtime is not available here (" + e + ")");
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
