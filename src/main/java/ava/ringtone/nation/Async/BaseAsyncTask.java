/*
 * Runs doInBackground on a shared cached thread pool and delivers its result to onPostExecute, or
 * any Exception to onError, on the main thread; onPreExecute runs first, on the caller's thread.
 */
package ava.ringtone.nation.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseAsyncTask<Params, Progress, Result> {
    /**
     * One static pool serves every task, and idle threads are reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile boolean cancelled;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params) throws Exception;

    protected void onPostExecute(Result result) {
    }

    protected void onError(Exception exception) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                // Only the first argument is passed on; with none, null is passed.
                Result result = doInBackground(params.length > 0 ? params[0] : null);
                mainHandler.post(() -> onPostExecute(result));
            } catch (Exception e) {
                mainHandler.post(() -> onError(e));
            }
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        // Only sets the flag; execute never reads it, so work stops only where a subclass checks
        // isCancelled.
        cancelled = true;
    }
}
