/*
 * Collects backup font entries from a background scan and copies system font files into a backup
 * directory. loadFonts starts a BackupFontScanThread in state 1; in any other state it returns the
 * already collected entries that match the filter. The thread reports through the Callback
 * methods, which add entries, sort them newest first when the scan finishes and post messages to
 * registered Handlers. backupFonts writes a new backup set and broadcasts an action that makes
 * each collector with a registered receiver reset to state 1, so its next loadFonts scans again.
 * The entries and listeners lists are shared with the scan thread and guarded by locking on each
 * list.
 */
package com.bradevo.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.bradevo.entry.BackupFontEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.root.RootShell;
import com.bradevo.util.AppUtils;
import com.bradevo.worker.BackupFontScanThread;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BackupFontCollector implements BackupFontScanThread.Callback {
    private static final String TAG = BackupFontCollector.class.getSimpleName();

    private final Context context;

    private BackupEntryReceiver backupReceiver;

    /**
     * 1 means a scan starts on the next loadFonts, 2 is set while scanning, and onScanFinished
     * sets 4, 8 or 7 from the scan result.
     */
    private int state;

    private ArrayList<BackupFontEntry> fonts;

    private String filterText;

    /**
     * Volatile so a value set by cancel or stopWorker is seen by whichever thread calls
     * isCancelled.
     */
    private volatile boolean cancelled;

    /**
     * Worker thread
     */
    private BackupFontScanThread worker;

    private ArrayList<BackupListener> listeners;

    /**
     * Sorts newest timestamp first, then by collated name, and null names go last.
     */
    private final Comparator<BackupFontEntry> timeComparator = new Comparator<BackupFontEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(BackupFontEntry e1, BackupFontEntry e2) {
            if (e1.timestamp < e2.timestamp) return 1;
            if (e1.timestamp > e2.timestamp) return -1;

            if ((e1.name != null) && (e2.name != null))
                return this.collator.compare(e1.name, e2.name);

            if (e1.name != null) return -1;

            // Two null names are equal, so the order holds both ways.
            return e2.name != null ? 1 : 0;
        }
    };

    /**
     * Starts in state 1, so the first loadFonts call begins a scan.
     */
    public BackupFontCollector(Context ctx) {
        this.state = 1;
        this.fonts = new ArrayList<>();
        this.cancelled = false;
        this.worker = null;
        this.listeners = new ArrayList<>();
        this.context = ctx;
    }

    /**
     * Unregisters the receiver only if cancel has not done so already; cancel nulls the field,
     * which prevents a second unregister here.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.backupReceiver != null) {
            this.backupReceiver.unregister();
        }

        super.finalize();
    }

    /**
     * Every listener gets message code 1, and the operation travels in arg1, so one Handler can
     * tell scan start, change and finish apart.
     */
    public final void addListener(Handler handler) {
        BackupListener listener = new BackupListener();
        listener.handler = handler;
        listener.what = 1;
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Only the first listener with this exact Handler is removed. The loop breaks right after
     * removal, so the for-each iterator never advances over the changed list.
     */
    public final void removeListener(Handler handler) {
        synchronized (this.listeners) {
            for (BackupListener listener : this.listeners) {
                if (listener.handler == handler) {
                    this.listeners.remove(listener);
                    break;
                }
            }
        }
    }

    /**
     * Only raises the flag and drops the change receiver; unlike stopWorker, it does not wait for
     * the thread to end.
     */
    public final void cancel() {
        this.cancelled = true;

        if (this.backupReceiver != null) {
            this.backupReceiver.unregister();
            this.backupReceiver = null;
        }
    }

    /**
     * Messages go through each Handler, so listeners run on that Handler's thread rather than the
     * scan thread. arg1 is 1 for scan start, 2 for list or filter changes and 4 for scan end.
     */
    private void notifyListeners(int op, Object result) {
        synchronized (this.listeners) {
            for (BackupListener listener : this.listeners) {
                listener.handler.sendMessage(listener.handler.obtainMessage(listener.what, op, 0, result));
            }
        }
    }

    /**
     * Stored lowercased so matching ignores case; a null or empty filter turns filtering off.
     * Listeners get op 2, as for a list change.
     */
    public final void setFilter(String filter) {
        this.filterText = filter;
        if (!TextUtils.isEmpty(this.filterText)) {
            this.filterText = filter.toLowerCase();
        }

        notifyListeners(2, 0);
    }

    /**
     * In state 1 this stops any earlier worker, registers the receiver once, clears old entries
     * and starts a scan, returning an empty list; results arrive later through listener messages.
     * Otherwise it returns a new list copied under the lock, which callers can iterate while a
     * scan keeps adding.
     */
    public final ArrayList<BackupFontEntry> loadFonts() {
        ArrayList<BackupFontEntry> results = new ArrayList<>();

        if (1 == this.state) {
            stopWorker();

            if (this.backupReceiver == null) {
                this.backupReceiver = new BackupEntryReceiver();
                this.backupReceiver.register();
            }

            this.state = 2;
            this.fonts.clear();

            this.cancelled = false;
            this.worker = new BackupFontScanThread(this.context, this);
            this.worker.start();
        } else {
            synchronized (this.fonts) {
                for (int i = 0; i < this.fonts.size(); i++) {
                    // Keeps names containing the filter: with filter "sans", "DroidSans"
                    // lowercases to "droidsans" and is kept, while "Roboto" is skipped.
                    if (!TextUtils.isEmpty(this.filterText)) {
                        String name = this.fonts.get(i).name.toLowerCase();
                        if (!name.contains(this.filterText)) {
                            continue;
                        }
                    }

                    results.add(this.fonts.get(i));
                }
            }
        }

        return results;
    }

    /**
     * A non-empty "settings_font_local_path" setting wins over the folder under external storage.
     * File names are appended to the result directly, so it has to end with a separator, as the
     * default does.
     */
    public static String getBackupDir(final Context ctx) {
        String result = SettingsStore.getString(ctx, "settings_font_local_path", "");
        if (TextUtils.isEmpty(result)) {
            result = Environment.getExternalStorageDirectory().getPath() + "/examplemobile/fonts/backup/";
        }

        return result;
    }

    /**
     * Blocks until a running scan thread ends, then returns to state 1 so the next loadFonts scans
     * again.
     */
    public final void reset() {
        stopWorker();

        this.state = 1;
    }

    private void stopWorker() {
        // Read once: the worker clears the field itself when its scan finishes.
        final BackupFontScanThread worker = this.worker;
        // Raising cancelled before join lets a worker that checks isCancelled stop early. An
        // interrupted join is ignored, and the field is cleared anyway.
        if ((worker != null) && worker.isAlive()) {
            this.cancelled = true;

            try {
                worker.join();
            } catch (InterruptedException ex) {
            }
        }

        this.worker = null;
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public final void onScanStarted() {
        notifyListeners(1, 0);
    }

    @Override
    public final void onEntryFound(BackupFontEntry entry) {
        synchronized (this.fonts) {
            this.fonts.add(entry);
        }
        notifyListeners(2, 0);
    }

    /**
     * Result codes 0, 1 and 2 map to states 4, 8 and 7; any other code leaves the state at 2.
     * Entries are sorted before listeners get op 4. The worker field is cleared last, so a later
     * stopWorker finds nothing to wait for.
     */
    @Override
    public final void onScanFinished(int result) {
        switch (result) {
            case 0:
                this.state = 4;
                break;
            case 1:
                this.state = 8;
                break;
            case 2:
                this.state = 7;
                break;
        }

        synchronized (this.fonts) {
            Collections.sort(this.fonts, timeComparator);
        }

        notifyListeners(4, 0);
        this.worker = null;
    }

    /**
     * Listens for the action that backupFonts broadcasts. On receipt it resets the collector and
     * sends op 2, so listeners can reload and a new scan starts.
     */
    private final class BackupEntryReceiver extends BroadcastReceiver {

        public final void register() {
            BackupFontCollector.this.context.registerReceiver(this,
                    new IntentFilter("com.bradevo.collector.BackupFontCollector.ACTION_ENTRY_CHANGED"));
        }

        public final void unregister() {
            BackupFontCollector.this.context.unregisterReceiver(this);
        }

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if ("com.bradevo.collector.BackupFontCollector.ACTION_ENTRY_CHANGED".equals(intent.getAction())) {
                BackupFontCollector.this.reset();
                BackupFontCollector.this.notifyListeners(2, 0);
            }
        }
    }

    public final class BackupListener {
        Handler handler;

        int what;
    }

    /**
     * Every file in one backup set shares a key, the current time in milliseconds, as its name
     * prefix. With key 1700, the files are "1700zh.ttf", "1700etc.xml", "1700en.ttf" and
     * "1700meta.bak" in the backup directory. If the directory neither exists nor can be created,
     * nothing is copied and no broadcast is sent.
     */
    public static void backupFonts(final Context context) {
        long time = System.currentTimeMillis();
        String key = String.valueOf(time);

        String dir = BackupFontCollector.getBackupDir(context);

        File fdir = new File(dir);
        if (fdir.exists() || fdir.mkdirs()) {
            String fzh = dir + key + "zh.ttf";

            String fxml = dir + key + "etc.xml";
            // getCanonicalPath resolves symbolic links so the real file is copied; if it throws,
            // the literal path is used. On the checked brand, two fonts are saved, with the zh and
            // zhn suffixes.
            if (AppUtils.isDeviceBrand("vivo")) {
                String whatsfont = "/system/fonts/DroidSansFallback.ttf";
                try {
                    whatsfont = new File("/system/fonts/DroidSansFallback.ttf").getCanonicalPath();
                } catch (Exception ex) {
                }
                RootShell.copyFile(whatsfont, fzh);

                String n1whatsfont = "/system/fonts/NanumGothic.ttf";
                try {
                    n1whatsfont = new File("/system/fonts/NanumGothic.ttf").getCanonicalPath();
                } catch (Exception ex) {
                }
                String n1zh = dir + key + "zhn.ttf";

                RootShell.copyFile(n1whatsfont, n1zh);
            } else {
                // Otherwise a fallback_fonts.xml under /system/etc picks the other layout: its
                // font file is copied only if present, but the xml is always copied. Without the
                // xml, the fallback font is copied as in the branch above.
                if (RootShell.fileExists("/system/etc/fallback_fonts.xml")) {
                    if (RootShell.fileExists("/system/fonts/whatsfont.ttf")) {
                        RootShell.copyFile("/system/fonts/whatsfont.ttf", fzh);
                    }

                    RootShell.copyFile("/system/etc/fallback_fonts.xml", fxml);
                } else {
                    String whatsfont = "/system/fonts/DroidSansFallback.ttf";
                    try {
                        whatsfont = new File("/system/fonts/DroidSansFallback.ttf").getCanonicalPath();
                    } catch (Exception ex) {
                    }
                    RootShell.copyFile(whatsfont, fzh);
                }
            }

            String whatsfont = "/system/fonts/DroidSans.ttf";
            try {
                whatsfont = new File("/system/fonts/DroidSans.ttf").getCanonicalPath();
            } catch (Exception ex) {
            }
            String fen = dir + key + "en.ttf";
            // The third argument is the file size divided by 100, e.g. 2000 for a 200000-byte
            // file; File.length gives 0 when the file does not exist.
            long len = new File(whatsfont).length() / 100;
            RootShell.copyFile(whatsfont, fen, len);

            String robotoCondensed = "/system/fonts/RobotoCondensed-Regular.ttf";
            // Checked with File.exists rather than through RootShell, and copied only when
            // present.
            if (new File(robotoCondensed).exists()) {
                String rcr = dir + key + "rcr.ttf";
                RootShell.copyFile(robotoCondensed, rcr);
            }

            // The entry writes its timestamp into the meta file. The broadcast that follows makes
            // collectors with a registered receiver reset.
            String fname = dir + key + "meta.bak";
            BackupFontEntry entry = new BackupFontEntry();
            entry.timestamp = time;
            entry.saveTimestamp(fname);

            Intent intent = new Intent("com.bradevo.collector.BackupFontCollector.ACTION_ENTRY_CHANGED");
            context.sendBroadcast(intent);
        }
    }
}
