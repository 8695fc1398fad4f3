/*
 * Runs file downloads for in-process clients and tracks each one by its file path. Clients bind
 * and call the binder's refresh, start, pause, remove, showNotification and notifyChanged. start
 * hands the entry to a Downloader, whose listener calls come back on its thread into the
 * synchronized DownloadListener methods here. Every map is guarded by the service's own lock,
 * which the binder methods take too. Each run gets a new task number, and reports under a stale
 * number are ignored, so a run still winding down cannot overwrite a restart. The service starts
 * itself while downloading and stops when no task is left.
 */
package com.bradevo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradevo.R;
import com.bradevo.download.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads files for the app's screens, each through a {@link Downloader}. Clients bind to it in
 * process ({@link #bind}) and use {@link IDownloadService}; entries, callbacks, notifications and
 * broadcast actions are kept per file path. A running download keeps the service started, so it
 * goes on when the screen that started it closes.
 */
public class DownloadService extends Service implements Downloader.DownloadListener {

    /**
     * Notification channel id, created in onCreate on API 26 and up.
     */
    private static final String CHANNEL = "download";

    /**
     * the service's entry of each file path
     */
    private final HashMap<String, DownloadEntry> entries = new HashMap<>();

    /**
     * the entry of each running Downloader's task id
     */
    private final HashMap<Integer, DownloadEntry> tasks = new HashMap<>();

    /**
     * Clients per file path: refresh and start add one, unregisterCallback removes one.
     */
    private final HashMap<String, ArrayList<DownloadCallback>> callbacks = new HashMap<>();

    /**
     * Notifications asked for through showNotification; updateNotification posts only for paths
     * present here.
     */
    private final HashMap<String, Notice> notices = new HashMap<>();

    /**
     * Broadcast action per file path, sent when its download completes or its finished file is
     * deleted.
     */
    private final HashMap<String, String> actions = new HashMap<>();

    /**
     * Only grows, so an old Downloader's id never equals an entry's current task again.
     */
    private int nextTask = 1;

    /**
     * Set in onDestroy; isCancelled then returns true for every id, so each Downloader stops at
     * its next buffer.
     */
    private boolean destroyed;

    private NotificationManager notificationManager;

    public static void bind(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not recreated by the system once killed. It is started only so downloads outlast clients
        // unbinding.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public synchronized void onDestroy() {
        // running downloads stop; their partial files stay for a later start
        destroyed = true;

        super.onDestroy();
    }

    private final IDownloadService.Stub binder = new IDownloadService.Stub() {

        @Override
        public DownloadEntry refresh(DownloadEntry entry, DownloadCallback callback) {
            synchronized (DownloadService.this) {
                // The callback is registered even when null is returned, so it hears of a later
                // start of this path.
                register(entry.filePath, callback);

                DownloadEntry record = entries.get(entry.filePath);
                // The service's own entry wins over the caller's copy, so every client gets the
                // same object.
                if (record != null) return record;

                // not downloaded in this run of the service: what the disk holds
                File file = new File(entry.filePath);
                File temp = new File(entry.filePath + ".tmp");
                // A finished file means done, with its length as both sizes. Only a .tmp means
                // paused at the .tmp's length. Neither gives null.
                if (file.exists()) {
                    entry.state = 4;
                    entry.totalSize = entry.downloadedSize = file.length();
                    return entry;
                }
                if (temp.exists()) {
                    entry.state = 5;
                    entry.downloadedSize = temp.length();
                    return entry;
                }
                return null;
            }
        }

        @Override
        public void unregisterCallback(DownloadEntry entry, DownloadCallback callback) {
            synchronized (DownloadService.this) {
                ArrayList<DownloadCallback> list = callbacks.get(entry.filePath);
                if (list != null) list.remove(callback);
            }
        }

        @Override
        public int start(DownloadEntry entry, DownloadCallback callback) {
            synchronized (DownloadService.this) {
                DownloadEntry record = entries.get(entry.filePath);
                if (record == null) {
                    // The caller's object becomes the record and is updated in place from here on.
                    record = entry;
                    entries.put(entry.filePath, record);
                }

                ArrayList<DownloadCallback> list = register(record.filePath, callback);

                // Waiting, connecting, downloading or canceling is already active, so the current
                // task id is returned and no new run starts.
                if (record.state >= 1 && record.state <= 3 || record.state == 7) {
                    return record.task;
                }

                // Reaching here means state 0, 4, 5 or 6; a new task number supersedes any older
                // run of this record.
                record.state = 1;
                record.task = nextTask++;
                // a paused run that has not stopped yet starts this one when it ends
                if (!tasks.containsValue(record)) launch(record);

                // Started as well as bound, so the service keeps running while clients unbind.
                startService(new Intent(DownloadService.this, DownloadService.class));

                for (DownloadCallback c : list) {
                    try {
                        c.onStarted(record);
                    } catch (RemoteException ignored) {
                    }
                }
                updateNotification(record);
                return record.task;
            }
        }

        @Override
        public void pause(DownloadEntry entry) {
            synchronized (DownloadService.this) {
                DownloadEntry record = entries.get(entry.filePath);
                // Only states 1 to 3 pause. The Downloader then sees state 5 through isCancelled
                // and ends with code 2.
                if (record != null && record.state >= 1 && record.state <= 3) {
                    record.state = 5;
                    changed(record, 0);
                }
            }
        }

        @Override
        public int remove(DownloadEntry entry) {
            synchronized (DownloadService.this) {
                DownloadEntry record = entries.get(entry.filePath);
                if (record != null && tasks.containsValue(record)) {
                    // the running Downloader stops and onFinish deletes the files
                    record.state = 7;
                    changed(record, 0);
                    return 0;
                }

                // No run is active, so the files are deleted at once; -1 tells the caller no
                // onFinish-driven callback will follow.
                discard(record != null ? record : entry);
                return -1;
            }
        }

        @Override
        public void showNotification(DownloadEntry entry, boolean show, String title, PendingIntent intent) {
            synchronized (DownloadService.this) {
                if (show) {
                    notices.put(entry.filePath, new Notice(title, intent));
                    DownloadEntry record = entries.get(entry.filePath);
                    updateNotification(record != null ? record : entry);
                } else {
                    notices.remove(entry.filePath);
                    // The notification id is the path's hashCode, as in updateNotification.
                    notificationManager.cancel(entry.filePath.hashCode());
                }
            }
        }

        @Override
        public void notifyChanged(DownloadEntry entry, String action) {
            synchronized (DownloadService.this) {
                actions.put(entry.filePath, action);

                // the download may have ended before this call
                DownloadEntry record = entries.get(entry.filePath);
                // Sent at once when the file is already done; otherwise onFinish sends it on
                // completion.
                if (record != null && record.state == 4) {
                    sendBroadcast(new Intent(action));
                }
            }
        }
    };

    /**
     * Adds the callback to the file path's callbacks, once.
     */
    private ArrayList<DownloadCallback> register(String filePath, DownloadCallback callback) {
        ArrayList<DownloadCallback> list = callbacks.get(filePath);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(filePath, list);
        }
        // Duplicates are checked with contains, so a client registering twice is called once.
        if (!list.contains(callback)) list.add(callback);
        return list;
    }

    private void launch(DownloadEntry record) {
        // The task is entered before the thread starts, so the Downloader's first listener call
        // finds it.
        tasks.put(record.task, record);
        new Downloader(this, record, this).start();
    }

    /**
     * Deletes the entry's files and forgets it.
     */
    private void discard(DownloadEntry record) {
        new File(record.filePath + ".tmp").delete();
        // Only a finished file that was actually deleted fires the action; losing just a .tmp does
        // not.
        boolean deleted = new File(record.filePath).delete();

        entries.remove(record.filePath);
        notices.remove(record.filePath);
        notificationManager.cancel(record.filePath.hashCode());
        // reset leaves url and path, so the same object can be started again.
        record.reset();

        String action = actions.remove(record.filePath);
        if (deleted && action != null) {
            sendBroadcast(new Intent(action));
        }
    }

    /**
     * Tells the entry's callbacks and notification of a change.
     */
    private void changed(DownloadEntry record, int error) {
        ArrayList<DownloadCallback> list = callbacks.get(record.filePath);
        if (list != null) {
            for (DownloadCallback c : list) {
                try {
                    c.onProgress(record, error);
                } catch (RemoteException ignored) {
                }
            }
        }
        updateNotification(record);
    }

    private void finished(DownloadEntry record) {
        ArrayList<DownloadCallback> list = callbacks.get(record.filePath);
        if (list != null) {
            for (DownloadCallback c : list) {
                try {
                    c.onFinished(record);
                } catch (RemoteException ignored) {
                }
            }
        }
        updateNotification(record);
    }

    private void updateNotification(DownloadEntry record) {
        Notice notice = notices.get(record.filePath);
        if (notice == null) return;

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
        // Ongoing while waiting, connecting or downloading; once done, tapping the notification
        // also dismisses it.
        builder.setContentTitle(notice.title)
                .setContentText(record.getStatusText(this))
                .setContentIntent(notice.intent)
                .setSmallIcon(record.state == 4 ? android.R.drawable.stat_sys_download_done
                        : android.R.drawable.stat_sys_download)
                .setOngoing(record.state >= 1 && record.state <= 3)
                .setAutoCancel(record.state == 4);
        if (record.state >= 1 && record.state <= 3 || record.state == 5) {
            // Determinate while downloading or paused; waiting and connecting (states below 3)
            // show an indeterminate bar.
            builder.setProgress(100, record.getProgress(), record.state < 3);
        }
        notificationManager.notify(record.filePath.hashCode(), builder.build());
    }

    /**
     * Null for an unknown id and for a run a later start superseded, so stale Downloaders' reports
     * are dropped.
     */
    private DownloadEntry current(int id) {
        DownloadEntry record = tasks.get(id);
        return record != null && record.task == id ? record : null;
    }

    @Override
    public synchronized boolean isCancelled(int id) {
        DownloadEntry record = current(id);
        // Paused, canceling, superseded or a destroyed service all stop the Downloader.
        return destroyed || record == null || record.state == 5 || record.state == 7;
    }

    @Override
    public synchronized void onConnecting(int id) {
        DownloadEntry record = current(id);
        // Only moves forward from waiting, so a pause that came first keeps state 5.
        if (record != null && record.state == 1) {
            record.state = 2;
            changed(record, 0);
        }
    }

    @Override
    public synchronized void onStart(int id) {
        DownloadEntry record = current(id);
        if (record != null && record.state == 2) {
            record.state = 3;
            changed(record, 0);
        }
    }

    @Override
    public synchronized void onProgress(int id, long written, long total) {
        DownloadEntry record = current(id);
        if (record == null) return;

        // Clients hear only when the whole percent changes, not on every 8 KB buffer.
        int before = record.getProgress();
        record.downloadedSize = written;
        record.totalSize = total;
        if (record.state == 3 && record.getProgress() != before) {
            changed(record, 0);
        }
    }

    @Override
    public synchronized void onFinish(int id, int state) {
        // The task is removed in every case, whether or not its record is still current.
        DownloadEntry record = tasks.remove(id);
        if (record == null) return;

        // Canceling wins over any end code: the files are deleted and clients told the entry is
        // finished.
        if (record.state == 7) {
            discard(record);
            finished(record);
        } else if (record.task != id) {
            // a later start waits for this run to stop
            if (record.state == 1) launch(record);
            return;
        } else if (state == 0) {
            record.state = 4;
            // Sizes come from the renamed file on disk.
            record.totalSize = record.downloadedSize = new File(record.filePath).length();
            String action = actions.get(record.filePath);
            if (action != null) sendBroadcast(new Intent(action));
            finished(record);
        } else {
            // Code 2 (cancelled) becomes paused 5, and any other code becomes failed 6; the code
            // goes to clients as error.
            record.state = state == 2 ? 5 : 6;
            changed(record, state);
        }

        // Stops only when no Downloader is left.
        if (tasks.isEmpty()) stopSelf();
    }

    private static final class Notice {
        final String title;

        final PendingIntent intent;

        Notice(String title, PendingIntent intent) {
            this.title = title;
            this.intent = intent;
        }
    }
}
