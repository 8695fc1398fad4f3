/*
 * Collects local font entries found by a LocalFontScanThread and keeps them in a chosen sort
 * order. loadFonts starts the scan in state 1; otherwise it returns the collected entries that
 * match the lowercase filter. The scan thread reports through the Callback methods. These add
 * entries, sort them by the "local_font_sort_by" setting when the scan finishes and post messages
 * to registered Handlers. A broadcast of the local-changed action resets the collector so the next
 * loadFonts rescans, and the sortBy methods re-sort on request. Locking on the fonts and listeners
 * lists guards them against the scan thread.
 */
package com.bradevo.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.bradevo.entry.LocalFontEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.worker.LocalFontScanThread;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LocalFontCollector implements LocalFontScanThread.Callback {
    private static final String TAG = LocalFontCollector.class.getSimpleName();
    private final Context context;

    private LocalEntryReceiver receiver;

    /**
     * 1 requests a scan on the next loadFonts, 2 marks a scan in progress, and 4, 8 or 7 follow
     * from the result code given to onScanFinished.
     */
    private int state;

    private ArrayList<LocalFontEntry> fonts;

    private String filterText;

    private volatile boolean cancelled;

    /**
     * Worker thread
     */
    private LocalFontScanThread worker;

    private ArrayList<LocalListener> listeners;

    /**
     * Collated name order, with null names after named ones.
     */
    private final Comparator<LocalFontEntry> nameComparator = new Comparator<LocalFontEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(LocalFontEntry e1, LocalFontEntry e2) {
            if ((e1.name != null) && (e2.name != null))
                return this.collator.compare(e1.name, e2.name);

            if (e1.name != null) return -1;

            // Two null names are equal, so the order holds both ways.
            return e2.name != null ? 1 : 0;
        }
    };

    /**
     * Orders by size, largest first, with ties broken by collated name.
     */
    private final Comparator<LocalFontEntry> sizeComparator = new Comparator<LocalFontEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(LocalFontEntry e1, LocalFontEntry e2) {
            if (e1.size < e2.size) return 1;
            if (e1.size > e2.size) return -1;

            if (e1.name != null && e2.name != null)
                return this.collator.compare(e1.name, e2.name);

            if (e1.name != null) return -1;

            // Two null names are equal, so the order holds both ways.
            return e2.name != null ? 1 : 0;
        }
    };

    /**
     * Newest lastModified first, with ties broken by collated name.
     */
    private final Comparator<LocalFontEntry> timeComparator = new Comparator<LocalFontEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(LocalFontEntry e1, LocalFontEntry e2) {
            if (e1.lastModified < e2.lastModified) return 1;
            if (e1.lastModified > e2.lastModified) return -1;

            if ((e1.name != null) && (e2.name != null))
                return this.collator.compare(e1.name, e2.name);

            if (e1.name != null) return -1;

            // Two null names are equal, so the order holds both ways.
            return e2.name != null ? 1 : 0;
        }
    };

    public LocalFontCollector(final Context ctx) {
        this.state = 1;
        this.fonts = new ArrayList<>();
        this.cancelled = false;
        this.worker = null;
        this.listeners = new ArrayList<>();
        this.context = ctx;
    }

    /**
     * Drops the receiver registration only if cancel has not; cancel nulls the field, which
     * prevents a second unregister here.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.receiver != null) {
            this.receiver.unregister();
        }

        super.finalize();
    }

    /**
     * The message code is always 1, and arg1 carries the operation.
     */
    public final void addListener(Handler handler) {
        LocalListener listener = new LocalListener();
        listener.handler = handler;
        listener.what = 1;
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Breaks right after removing, so the for-each iterator never advances over the changed list;
     * only the first match is removed.
     */
    public final void removeListener(Handler handler) {
        synchronized (this.listeners) {
            for (LocalListener listener : this.listeners) {
                if (listener.handler == handler) {
                    this.listeners.remove(listener);
                    break;
                }
            }
        }
    }

    /**
     * Sets the flag that isCancelled reports and stops listening for local changes; unlike
     * stopWorker, it does not wait for the thread.
     */
    public final void cancel() {
        this.cancelled = true;

        if (this.receiver != null) {
            this.receiver.unregister();
            this.receiver = null;
        }
    }

    /**
     * arg1 is 1 when a scan starts, 2 when the list, filter or order changes and 4 when a scan
     * ends. Each listener runs on its Handler's thread.
     */
    private void notifyListeners(int op, Object result) {
        synchronized (this.listeners) {
            for (LocalListener listener : this.listeners) {
                listener.handler.sendMessage(listener.handler.obtainMessage(listener.what, op, 0, result));
            }
        }
    }

    /**
     * Lowercased so matching ignores case; null or empty means no filter.
     */
    public final void setFilter(String filter) {
        this.filterText = filter;
        if (!TextUtils.isEmpty(this.filterText)) {
            this.filterText = filter.toLowerCase();
        }

        notifyListeners(2, 0);
    }

    /**
     * In state 1 this stops any earlier worker, registers the receiver once, clears old entries,
     * starts a scan and returns an empty list. Otherwise it copies the matching entries into a new
     * list under the lock, so the caller can use it while the scan adds more.
     */
    public final ArrayList<LocalFontEntry> loadFonts() {
        ArrayList<LocalFontEntry> results = new ArrayList<>();

        if (1 == this.state) {
            stopWorker();

            if (this.receiver == null) {
                this.receiver = new LocalEntryReceiver();
                this.receiver.register();
            }

            this.state = 2;
            this.fonts.clear();

            this.cancelled = false;
            this.worker = new LocalFontScanThread(this.context, this);
            this.worker.start();
        } else {
            synchronized (this.fonts) {
                for (int i = 0; i < this.fonts.size(); i++) {
                    // For example, filter "mono" keeps "RobotoMono" (lowercased "robotomono") and
                    // skips "Serif".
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
     * A non-empty "settings_font_local_path" setting overrides the default folder under external
     * storage.
     */
    public static String getLocalDir(final Context ctx) {
        String result = SettingsStore.getString(ctx, "settings_font_local_path", "");
        if (TextUtils.isEmpty(result)) {
            result = Environment.getExternalStorageDirectory().getPath() + "/examplemobile/fonts/local/";
        }

        return result;
    }

    /**
     * Blocks until a running scan ends, then returns to state 1 so the next loadFonts scans anew.
     */
    public final void reset() {
        stopWorker();

        this.state = 1;
    }

    private void stopWorker() {
        // Read once: the worker clears the field itself when its scan finishes.
        final LocalFontScanThread worker = this.worker;
        // Setting cancelled before join lets a thread that checks isCancelled stop early. If join
        // is interrupted, the wait just ends and the field is still cleared.
        if ((worker != null) && worker.isAlive()) {
            this.cancelled = true;

            try {
                worker.join();
            } catch (InterruptedException ignored) {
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
    public final void onEntryFound(LocalFontEntry entry) {
        synchronized (this.fonts) {
            this.fonts.add(entry);
        }
        notifyListeners(2, 0);
    }

    @Override
    public final void onScanFinished(int result) {
        // Codes 0, 1 and 2 give states 4, 8 and 7; any other code leaves the state at 2.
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

        Comparator<LocalFontEntry> cmp;
        // Setting 1 sorts by name and 2 by size; 3, the default 4 and any other value sort by
        // time. The worker field is cleared only after listeners get op 4.
        switch (SettingsStore.getInt(context, "local_font_sort_by", 4)) {
            case 1:
                cmp = this.nameComparator;
                break;
            case 2:
                cmp = this.sizeComparator;
                break;
            case 3:
                cmp = this.timeComparator;
                break;
            default:
                cmp = this.timeComparator;
                break;
        }

        synchronized (this.fonts) {
            Collections.sort(this.fonts, cmp);
        }

        notifyListeners(4, 0);
        this.worker = null;
    }

    public final void sortByName() {
        sortFonts(nameComparator);
    }

    public final void sortBySize() {
        sortFonts(sizeComparator);
    }

    public final void sortByTime() {
        sortFonts(timeComparator);
    }

    /**
     * Sorts the collected list in place and sends op 2. Entries a running scan finds afterwards
     * are appended at the end until onScanFinished sorts again.
     */
    private void sortFonts(Comparator<LocalFontEntry> cmp) {
        synchronized (this.fonts) {
            Collections.sort(this.fonts, cmp);
        }

        notifyListeners(2, 0);
    }

    public final class LocalListener {
        Handler handler;

        int what;
    }

    /**
     * Listens for the local-changed action. On receipt it resets the collector and sends op 2, so
     * listeners can reload and a fresh scan starts.
     */
    private final class LocalEntryReceiver extends BroadcastReceiver {

        public final void register() {
            LocalFontCollector.this.context.registerReceiver(this,
                    new IntentFilter("com.bradevo.collector.LocalFontCollector.ACTION_ENTRY_CHANGED"));
        }

        public final void unregister() {
            LocalFontCollector.this.context.unregisterReceiver(this);
        }

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if ("com.bradevo.collector.LocalFontCollector.ACTION_ENTRY_CHANGED".equals(intent.getAction())) {
                LocalFontCollector.this.reset();
                LocalFontCollector.this.notifyListeners(2, 0);
            }
        }
    }
}
