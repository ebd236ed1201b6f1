/*
 * Foreground service that downloads queued files one at a time with OkHttp, writes each one to
 * disk and shows progress in its notification. Intents with START, ADD or STOP actions reach
 * onStartCommand: START queues a file and starts downloading the head of the queue, ADD queues a
 * file only if its item id is new, and STOP cancels everything. The queue is four static parallel
 * lists with index 0 as the current file. Download callbacks post sticky MessageEvents that this
 * same service receives in onReceiverMsg on the main thread to redraw the notification. Each
 * finished or failed file is dequeued and the next download is started from the callback until the
 * queue is empty.
 */
package ava.ringtone.nation.Activity;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import ava.ringtone.nation.Item.DownloadItem;
import ava.ringtone.nation.Item.MessageEvent;
import ava.ringtone.nation.R;
import ava.ringtone.nation.Utils.EventBusManager;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class DownloadService extends Service {

    /**
     * Parallel queue lists: index i of each list describes the same file, and index 0 is the one
     * being downloaded. Every add, remove and clear touches all four together, which keeps them
     * aligned.
     */
    public static final ArrayList<String> fileNames = new ArrayList<>();
    public static final ArrayList<String> filePaths = new ArrayList<>();
    public static final ArrayList<String> downloadUrls = new ArrayList<>();
    public static final ArrayList<DownloadItem> items = new ArrayList<>();
    /**
     * Counts files queued since the last reset and is the total in the "n/total" text. It is reset
     * to 0 by cancelDownload and after the finished event.
     */
    public static int totalCount = 0;

    Thread downloadThread;
    /**
     * Replaced by a new client on each startDownload; cancelDownload scans this client's running
     * calls.
     */
    OkHttpClient httpClient;
    Call call;

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    RemoteViews notificationView;
    RemoteViews notificationViewSmall;
    String currentFileName;

    /**
     * Runs on the main looper; its callback returns false, so the messages sent to it do no work
     * of their own, and the notification is driven by the EventBus events.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> handleMessage(message));
    /**
     * Cleared when each download starts and set once the queue empties; progress events are posted
     * only while it is false.
     */
    Boolean finished = false;

    /**
     * The STOP pending intent goes back to this service's onStartCommand, which calls
     * cancelDownload. FLAG_IMMUTABLE exists only from API 23, hence the version check.
     */
    @SuppressLint({"UnspecifiedImmutableFlag"})
    private void showNotification() {
        Intent stopIntent = new Intent(this, DownloadService.class);
        stopIntent.setAction("com.mydownload.action.STOP");

        PendingIntent pendingIntentStop;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentStop = PendingIntent.getService(this, 0, stopIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntentStop =
                    PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notificationView = new RemoteViews(getPackageName(), R.layout.down_notification);
        notificationViewSmall = new RemoteViews(getPackageName(), R.layout.down_notification_small);

        // The same notification id, 1002, is used for startForeground and for every later notify,
        // so each update replaces this notification.
        notificationBuilder = new NotificationCompat.Builder(this, "download_ch_1")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setTicker(getResources().getString(R.string.downloading))
                .setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notifications)
                .setChannelId("download_ch_1")
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true);

        // On Android O and later the channel's importance governs, so the priority only takes
        // effect on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        } else {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        // O and later use the standard layout with a Close action; older versions use the two
        // custom RemoteViews, each with four progress bars starting at 0 of 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel("download_ch_1", channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder
                    .addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, "Close", pendingIntentStop))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.downloading) + " (0%)");
        } else {
            notificationView.setTextViewText(R.id.nf_title, getString(R.string.app_name));
            notificationView.setProgressBar(R.id.progress, 100, 0, false);
            notificationView.setProgressBar(R.id.progress2, 100, 0, false);
            notificationView.setProgressBar(R.id.progress3, 100, 0, false);
            notificationView.setProgressBar(R.id.progress4, 100, 0, false);
            notificationView.setTextViewText(R.id.nf_percentage, getResources().getString(R.string.downloading) + " (0%)");

            notificationViewSmall.setTextViewText(R.id.nf_title, getString(R.string.app_name));
            notificationViewSmall.setProgressBar(R.id.progress, 100, 0, false);
            notificationViewSmall.setProgressBar(R.id.progress2, 100, 0, false);
            notificationViewSmall.setProgressBar(R.id.progress3, 100, 0, false);
            notificationViewSmall.setProgressBar(R.id.progress4, 100, 0, false);
            notificationViewSmall.setTextViewText(R.id.nf_percentage, getResources().getString(R.string.downloading) + " (0%)");

            notificationView.setOnClickPendingIntent(R.id.iv_stop_download, pendingIntentStop);
            notificationViewSmall.setOnClickPendingIntent(R.id.status_bar_collapse, pendingIntentStop);
            notificationBuilder.setCustomContentView(notificationViewSmall).setCustomBigContentView(notificationView);
        }
        startForeground(1002, notificationBuilder.build());
    }

    public static Boolean hasPendingDownloads() {
        // True while at least one file is still queued, including the one being downloaded.
        return filePaths.size() != 0;
    }

    /**
     * Returns false for every message.
     */
    private static boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Empties the queue and stops the service. The total is reset first, then every running call
     * tagged "c_tag" (the tag every download request carries) is cancelled, so its onFailure sees
     * isCanceled and leaves the lists alone. The download thread is interrupted, and the head's
     * file at path/name with ".mp3" removed is deleted. The lists are cleared last.
     */
    private void cancelDownload(Intent intent) {
        try {
            totalCount = 0;
            OkHttpClient client = httpClient;
            if (client != null) {
                for (Call activeCall : client.dispatcher().runningCalls()) {
                    Object tag = activeCall.request().tag();
                    Objects.requireNonNull(tag);
                    if (tag.equals("c_tag")) {
                        activeCall.cancel();
                    }
                }
            }
            Thread thread = downloadThread;
            if (thread != null) {
                thread.interrupt();
                downloadThread = null;
            }
            // Has its own try, so an empty queue (get(0) throwing) still lets the lists be cleared
            // and the service be stopped.
            try {
                File file = new File(filePaths.get(0) + "/" + fileNames.get(0).replace(".mp3", ""));
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            items.clear();
            fileNames.clear();
            downloadUrls.clear();
            filePaths.clear();

            stopForeground(true);
            // A STOP intent stops the service through that intent; the null passed from onDestroy
            // uses stopSelf.
            if (intent != null) {
                stopService(intent);
            } else {
                stopSelf();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Cuts the absolute path at its last dot and appends newExt, e.g. "/music/tone.mp3" with ""
     * gives "/music/tone". With no dot, or a dot only at index 0, newExt is simply appended.
     */
    public String replaceExtension(File f, String newExt) {
        String s = f.getAbsolutePath();
        int i = s.lastIndexOf('.');
        return i > 0 ? s.substring(0, i) + newExt : s + newExt;
    }

    /**
     * Always downloads the head of the queue. Each finished response or failed call removes the
     * head and starts the next one.
     */
    public void startDownload() {
        // The thread only builds and enqueues the call. OkHttp runs the request and its callbacks
        // on its own threads, so this Runnable ends at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                finished = false;
                httpClient = new OkHttpClient();

                // Asking for an unencoded body keeps the reported content length equal to the
                // bytes read, so the percent can be computed.
                Request.Builder requestBuilder = new Request.Builder().url(downloadUrls.get(0)).addHeader("Accept-Encoding", "identity").get().tag("c_tag");

                call = httpClient.newCall(requestBuilder.build());
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        final ProgressUIListener progressListener = new ProgressUIListener() {
                            @Override
                            public void onUIProgressChanged(long bytesRead, long contentLength, float percent, float speed) {
                                // percent runs from 0 to 1 and is truncated after scaling, e.g.
                                // 0.456 becomes "45" in a type 1 event.
                                if (!finished) {
                                    EventBusManager.getBus().postSticky(new MessageEvent(false, 1, (int) (percent * 100.0f) + ""));
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    message.obj = (int) (percent * 100.0f) + "";
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onUIProgressFinish() {
                                super.onUIProgressFinish();
                            }

                            @Override
                            public void onUIProgressStart(long contentLength) {
                                super.onUIProgressStart(contentLength);
                                // A type 0 event makes the notification show the head's name and
                                // its n/total count.
                                EventBusManager.getBus().postSticky(new MessageEvent(true, 0, "0"));
                                Message message = handler.obtainMessage();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        };
                        ResponseBody progressResponseBody = ProgressHelper.withProgress(Objects.requireNonNull(response.body()), progressListener);
                        try {
                            BufferedSource source = progressResponseBody.source();
                            // An error status brings an error page, not the file, so nothing is
                            // saved for it.
                            if (!response.isSuccessful()) {
                                source.close();
                                throw new IOException("HTTP " + response.code());
                            }
                            // The head entry is written from the progress-wrapped source, so
                            // reading it drives the progress callbacks above.
                            saveToFile(filePaths.get(0) + "/" + fileNames.get(0), source, items.get(0));
                        } catch (Exception e) {
                        }

                        // The head is dequeued whether the save succeeded or threw. After a cancel
                        // the lists are already empty, so nothing here runs. Otherwise the next
                        // file starts from this callback thread, or a type 2 event marks the whole
                        // batch done.
                        if (downloadUrls.size() > 0) {
                            items.remove(0);
                            fileNames.remove(0);
                            filePaths.remove(0);
                            downloadUrls.remove(0);
                            if (!call.isCanceled() && downloadUrls.size() > 0) {
                                startDownload();
                            } else {
                                EventBusManager.getBus().postSticky(new MessageEvent(true, 2, "0"));
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.obj = "0";
                                handler.sendMessage(message);
                                finished = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        // A file that could not be fetched is dropped like a failed save, so the
                        // queue moves on. A cancel has cleared the lists itself.
                        if (!call.isCanceled() && downloadUrls.size() > 0) {
                            items.remove(0);
                            fileNames.remove(0);
                            filePaths.remove(0);
                            downloadUrls.remove(0);
                            if (downloadUrls.size() > 0) {
                                startDownload();
                            } else {
                                EventBusManager.getBus().postSticky(new MessageEvent(true, 2, "0"));
                                finished = true;
                            }
                        }
                    }
                });
            }
        });
        downloadThread = thread;
        thread.start();
    }

    public void saveToFile(String destinationFile, BufferedSource source, DownloadItem item) {
        File file = null;
        try {
            // Appending ".mp3" and then stripping the last extension gives back destinationFile
            // itself, e.g. "dir/tone" becomes "dir/tone.mp3" and then "dir/tone". The item's file
            // name becomes "tone".
            file = new File(replaceExtension(new File(destinationFile + ".mp3"), ""));
            item.setFileName(file.getName().replace(".mp3", ""));
            // Both streams, and the source with the input, are closed however the copy ends.
            try (OutputStream output = new BufferedOutputStream(Files.newOutputStream(file.toPath()));
                 InputStream input = source.inputStream()) {
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                byte[] data = new byte[2048];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A file cut short is removed, so no partial file is left behind.
            if (file != null) {
                file.delete();
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Subscribes to the sticky MessageEvents this service posts, then goes to the foreground
        // with the notification those events update.
        EventBusManager.getBus().register(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelDownload(null) clears the queue and uses stopSelf; any exception is only logged.
        try {
            EventBusManager.getBus().unregister(this);
            stopForeground(true);
            cancelDownload(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // type 0: next file started, 1: progress update, 2: all downloads finished
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiverMsg(MessageEvent messageEvent) {
        Timber.tag("messageEvent").d(String.valueOf(messageEvent));
        int progress;
        // Each case removes its sticky event after handling it, so a later registration does not
        // receive it again.
        switch (messageEvent.type) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setContentTitle(items.get(0).getName());
                    // n is the position of the head in the batch, e.g. a total of 3 with 2 URLs
                    // left gives 3 - (2 - 1) = 2, shown as "2/3".
                    notificationBuilder
                            .setContentText(totalCount - (downloadUrls.size() - 1) + "/" + totalCount + " " + getString(R.string.downloading));
                } else {
                    notificationView.setTextViewText(R.id.nf_title, items.get(0).getName());
                    notificationView.setTextViewText(R.id.nf_percentage,
                            totalCount - (downloadUrls.size() - 1) + "/" + totalCount + " " + getString(R.string.downloading));

                    notificationViewSmall.setTextViewText(R.id.nf_title, items.get(0).getName());
                    notificationViewSmall.setTextViewText(R.id.nf_percentage,
                            totalCount - (downloadUrls.size() - 1) + "/" + totalCount + " " + getString(R.string.downloading));
                }
                notificationManager.notify(1002, notificationBuilder.build());
                EventBusManager.getBus().removeStickyEvent(messageEvent);
                return;
            case 1:
                progress = Integer.parseInt(messageEvent.value);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setContentText(getResources().getString(R.string.downloading) + " (" + progress + "%)");
                } else {
                    notificationView.setProgressBar(R.id.progress, 100, progress, false);
                    // The second and fourth bars run 10 ahead of the first and third, e.g. 45
                    // shows as 45, 55, 45 and 55.
                    notificationView.setProgressBar(R.id.progress2, 100, progress + 10, false);
                    notificationView.setProgressBar(R.id.progress3, 100, progress, false);
                    notificationView.setProgressBar(R.id.progress4, 100, progress + 10, false);

                    notificationViewSmall.setProgressBar(R.id.progress, 100, progress, false);
                    notificationViewSmall.setProgressBar(R.id.progress2, 100, progress + 10, false);
                    notificationViewSmall.setProgressBar(R.id.progress3, 100, progress, false);
                    notificationViewSmall.setProgressBar(R.id.progress4, 100, progress + 10, false);
                }
                notificationManager.notify(1002, notificationBuilder.build());
                EventBusManager.getBus().removeStickyEvent(messageEvent);
                return;
            case 2:
                try {
                    // Waits half a second on the main thread before showing the final
                    // "total/total" text.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setProgress(100, 100, false);
                    notificationBuilder.setContentText(totalCount + "/" + totalCount + " " + getString(R.string.downloaded));
                } else {
                    notificationView.setProgressBar(R.id.progress, 100, 100, false);
                    notificationView.setProgressBar(R.id.progress2, 100, 100, false);
                    notificationView.setProgressBar(R.id.progress3, 100, 100, false);
                    notificationView.setProgressBar(R.id.progress4, 100, 100, false);
                    notificationView.setTextViewText(R.id.nf_percentage, totalCount + "/" + totalCount + " " + getString(R.string.downloaded));

                    notificationViewSmall.setProgressBar(R.id.progress, 100, 100, false);
                    notificationViewSmall.setProgressBar(R.id.progress2, 100, 100, false);
                    notificationViewSmall.setProgressBar(R.id.progress3, 100, 100, false);
                    notificationViewSmall.setProgressBar(R.id.progress4, 100, 100, false);
                    notificationViewSmall.setTextViewText(R.id.nf_percentage, totalCount + "/" + totalCount + " " + getString(R.string.downloaded));
                }
                notificationManager.notify(1002, notificationBuilder.build());
                // Reset after the final text is shown, so the next batch counts from 1.
                totalCount = 0;
                EventBusManager.getBus().removeStickyEvent(messageEvent);
                return;
            default:
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Intents without an action, or with an action other than these three, are ignored.
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.START")) {
                // START appends one entry to all four lists, raises the total and starts
                // downloading the head of the queue.
                downloadUrls.add(intent.getStringExtra("downloadUrl"));
                filePaths.add(intent.getStringExtra("file_path"));
                fileNames.add(intent.getStringExtra("file_name"));
                items.add((DownloadItem) intent.getSerializableExtra("item"));
                totalCount++;
                currentFileName = intent.getStringExtra("file_name");
                startDownload();
            } else if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.STOP")) {
                cancelDownload(intent);
            } else if (intent.getAction() != null && intent.getAction().equals("com.mydownload.action.ADD")) {
                // ADD skips a file whose item id is already queued. For example, with ids 5 and 7
                // queued, adding 7 does nothing, while adding 9 appends it and raises the total to
                // 3. ADD does not start a download: the running chain reaches the entry when it
                // dequeues down to it.
                DownloadItem newItem = (DownloadItem) intent.getSerializableExtra("item");
                Boolean alreadyQueued = false;
                Iterator<DownloadItem> it = items.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    DownloadItem item = it.next();
                    if (newItem.getId().equals(item.getId())) {
                        alreadyQueued = true;
                        break;
                    }
                }
                if (!alreadyQueued) {
                    totalCount = totalCount + 1;
                    downloadUrls.add(intent.getStringExtra("downloadUrl"));
                    filePaths.add(intent.getStringExtra("file_path"));
                    fileNames.add(intent.getStringExtra("file_name"));
                    items.add(newItem);
                    // alreadyQueued is always false here. The type 0 event refreshes the n/total
                    // text.
                    EventBusManager.getBus().postSticky(new MessageEvent(alreadyQueued, 0, "0"));
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }
        // A restart delivers a null intent, which this method ignores.
        return START_STICKY;
    }
}
