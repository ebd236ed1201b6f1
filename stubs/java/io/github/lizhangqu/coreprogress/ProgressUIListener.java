// Stand-in for CoreProgress: a ProgressListener that hands its events to the main thread.
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;

public abstract class ProgressUIListener extends ProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressStart(long totalBytes) {
    }

    public void onUIProgressFinish() {
    }

    @Override
    public final void onProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
        handler.post(() -> onUIProgressChanged(numBytes, totalBytes, percent, speed));
    }

    @Override
    public final void onProgressStart(long totalBytes) {
        handler.post(() -> onUIProgressStart(totalBytes));
    }

    @Override
    public final void onProgressFinish() {
        handler.post(this::onUIProgressFinish);
    }
}
