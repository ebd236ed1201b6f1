// Stand-in for Android-Image-Cropper: an image view whose crop is the centred region with the view's aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

import timber.log.Timber;

public class CropImageView extends ImageView {
    private Bitmap source;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Decodes the file or content Uri off the main thread, then shows it.
    public void setImageUriAsync(Uri uri) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Full-size decode with no EXIF rotation; the library samples large images down
                // and rotates them by EXIF.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                main.post(() -> setImageBitmap(bitmap));
            } catch (Exception e) {
                // Failures are only logged; the library reports them through its
                // OnSetImageUriCompleteListener.
                Timber.tag("CropImageView").e(e, "load failed: %s", uri);
            }
        }).start();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        super.setImageBitmap(bitmap);
    }

    public Bitmap getCroppedImage() {
        if (source == null || getWidth() == 0 || getHeight() == 0) return source;
        int w = source.getWidth(), h = source.getHeight();
        int cropW = w, cropH = Math.max(1, (int) ((long) w * getHeight() / getWidth()));
        if (cropH > h) {
            cropH = h;
            cropW = Math.max(1, (int) ((long) h * getWidth() / getHeight()));
        }
        return Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
