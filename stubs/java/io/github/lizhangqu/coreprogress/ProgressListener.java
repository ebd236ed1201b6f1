// Stand-in for CoreProgress: progress events of a body being read, on the reading thread.
package io.github.lizhangqu.coreprogress;

public abstract class ProgressListener {
    public abstract void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onProgressStart(long totalBytes) {
    }

    public void onProgressFinish() {
    }
}
