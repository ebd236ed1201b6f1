/*
 * Each into call records the URL as the view's tag, then downloads and decodes the image on a
 * shared two-thread pool and posts the bitmap back to the main thread. The tag check there keeps a
 * late result from overwriting a view that has since been given another URL.
 */
package ava.ringtone.nation.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Fetches an image on a background thread and shows it in an ImageView: ImageLoader.load(url).into(view).
 */
public class ImageLoader {
    /**
     * At most two images download at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;

    private ImageLoader(String url) {
        this.url = url;
    }

    public static ImageLoader load(String url) {
        return new ImageLoader(url);
    }

    public void into(ImageView imageView) {
        imageView.setTag(url);
        executor.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                mainHandler.post(() -> {
                    // A recycled row may show another image by now.
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // Failures are only logged with the URL, and the view keeps whatever it showed.
                Timber.tag("ImageLoader").e(e, url);
            }
        });
    }
}
