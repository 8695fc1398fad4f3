/*
 * Finds installed packages whose APK carries assets/fonts/zh.ttf or assets/fonts/en.ttf and keeps
 * them as AppEntry items for a list screen. The first getEntries registers a receiver for package
 * removals and starts a one-off scan on a new thread. Later calls return filtered copies of the
 * list. The scan, the sort methods, filter and the receiver all report through notifyHandlers:
 * arg1 2 for a changed list, 4 for a finished scan. The entries list is shared by the scan thread,
 * callers and the receiver, and every access locks on the list itself. release unregisters the
 * receiver and stops a scan in flight.
 */
package com.bradevo.collector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.bradevo.entry.AppEntry;
import com.bradevo.settings.SettingsStore;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Collects the installed font packages on a worker thread: a package is a font when its APK holds
 * assets/fonts/zh.ttf or assets/fonts/en.ttf. Handlers are told with what 1 and arg1 2 when the
 * list changes and 4 when loading is done.
 */
public class FontManager {
    /**
     * Used for the package manager, the stored sort setting and registering the removal receiver.
     */
    private final Context context;

    /**
     * 1 means a load is needed, 2 a load is running, 4 the list is loaded.
     */
    private int state;

    /**
     * Written by the scan thread and the receiver, read by getEntries and sort; every access
     * synchronizes on this list.
     */
    private final ArrayList<AppEntry> entries;

    /**
     * Lower-cased filter text, or null for no filter; getEntries matches it against lower-cased
     * names.
     */
    private String filterText;

    /**
     * Set by release and checked before each package in loadEntries; getEntries clears it when a
     * new scan starts.
     */
    private boolean cancelled;

    /**
     * Every access locks on this list, as handlers may be added or removed while another thread is
     * posting.
     */
    private final ArrayList<Handler> handlers;

    /**
     * Created on the first getEntries and dropped by release; non-null means it is already
     * registered, so it is never registered twice.
     */
    private PackageReceiver receiver;

    /**
     * Orders names by the default locale's Collator, so names sort by that language's rules rather
     * than by char code.
     */
    private final Comparator<AppEntry> nameComparator = new Comparator<AppEntry>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public final int compare(AppEntry e1, AppEntry e2) {
            return this.collator.compare(e1.name, e2.name);
        }
    };

    /**
     * Largest APK first, ties by name.
     */
    private final Comparator<AppEntry> sizeComparator = new Comparator<AppEntry>() {
        @Override
        public final int compare(AppEntry e1, AppEntry e2) {
            // Reversed on purpose: for sizes 10 and 20, compare(10-entry, 20-entry) returns 1,
            // which puts the 20 first.
            if (e1.size != e2.size) return e1.size < e2.size ? 1 : -1;
            return nameComparator.compare(e1, e2);
        }
    };

    /**
     * Newest install first, ties by name.
     */
    private final Comparator<AppEntry> timeComparator = new Comparator<AppEntry>() {
        @Override
        public final int compare(AppEntry e1, AppEntry e2) {
            // Same reversal as for size: a larger installTime (newer) sorts first.
            if (e1.installTime != e2.installTime) return e1.installTime < e2.installTime ? 1 : -1;
            return nameComparator.compare(e1, e2);
        }
    };

    /**
     * Starts in state 1, so the first getEntries triggers the scan.
     */
    public FontManager(Context ctx) {
        this.context = ctx;
        this.state = 1;
        this.entries = new ArrayList<>();
        this.handlers = new ArrayList<>();
    }

    public final void registerHandler(Handler handler) {
        synchronized (this.handlers) {
            this.handlers.add(handler);
        }
    }

    public final void unregisterHandler(Handler handler) {
        synchronized (this.handlers) {
            this.handlers.remove(handler);
        }
    }

    /**
     * Stops a running load and stops following package removals.
     */
    public final void release() {
        // The scan thread sees the flag before its next package and returns without sorting or
        // sending 4.
        this.cancelled = true;

        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    /**
     * Posts one message per registered handler with what 1 and op in arg1. The calls come from the
     * scan thread, the receiver and UI calls alike, and each handler gets the message on its own
     * thread.
     */
    private void notifyHandlers(int op) {
        synchronized (this.handlers) {
            for (Handler handler : this.handlers) {
                handler.sendMessage(handler.obtainMessage(1, op, 0));
            }
        }
    }

    /**
     * The first call starts loading and returns an empty list; the entries follow through handler
     * messages. Later calls return the entries whose name contains the filter.
     */
    public final ArrayList<AppEntry> getEntries() {
        ArrayList<AppEntry> results = new ArrayList<>();

        // Only state 1 scans. While a scan runs (state 2), the else branch already returns what
        // has been found so far.
        if (1 == this.state) {
            if (this.receiver == null) {
                this.receiver = new PackageReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                this.context.registerReceiver(this.receiver, filter);
            }

            // Set before the thread starts, so a second call in the meantime takes the else branch
            // and starts no second scan.
            this.state = 2;
            this.cancelled = false;
            new Thread() {
                @Override
                public void run() {
                    loadEntries();
                }
            }.start();
        } else {
            synchronized (this.entries) {
                for (AppEntry entry : this.entries) {
                    // Names are lower-cased with the default locale, matching how filter
                    // lower-cased the text. "Ser" becomes "ser" and matches "Sans Serif".
                    if (TextUtils.isEmpty(this.filterText) || entry.name.toLowerCase().contains(this.filterText)) {
                        results.add(entry);
                    }
                }
            }
        }

        return results;
    }

    private void loadEntries() {
        // Flags 0 return plain ApplicationInfo for every installed package. Each APK is then
        // opened as a zip, which is why this runs off the main thread.
        List<ApplicationInfo> apps = this.context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : apps) {
            if (this.cancelled) {
                return;
            }

            if (isFontPackage(info.sourceDir)) {
                AppEntry entry = new AppEntry(info);
                // Only entries for which loadAppInfo returns true are kept and announced.
                if (entry.loadAppInfo(this.context)) {
                    synchronized (this.entries) {
                        this.entries.add(entry);
                    }
                    // Each font is announced as soon as it is found, so the list fills in while
                    // the scan goes on.
                    notifyHandlers(2);
                }
            }
        }

        // The stored order: 1 name, 2 size, 4 time.
        switch (SettingsStore.getInt(this.context, "installed_font_sort_by", 1)) {
            case 2:
                sort(this.sizeComparator);
                break;
            case 4:
                sort(this.timeComparator);
                break;
            // Any stored value other than 2 or 4 falls back to name order.
            default:
                sort(this.nameComparator);
                break;
        }

        // State 4 is set before the message, so a handler that calls getEntries in response
        // already gets the full, sorted list.
        this.state = 4;
        notifyHandlers(4);
    }

    /**
     * True when the APK holds one of the fonts that LocalFontEntry extracts.
     */
    private static boolean isFontPackage(String apkPath) {
        if (apkPath == null) {
            return false;
        }

        try {
            // A missing or unreadable file throws here; the catch below turns that into false.
            ZipFile zip = new ZipFile(apkPath);
            try {
                return zip.getEntry("assets/fonts/zh.ttf") != null || zip.getEntry("assets/fonts/en.ttf") != null;
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    private void sort(Comparator<AppEntry> cmp) {
        synchronized (this.entries) {
            Collections.sort(this.entries, cmp);
        }
    }

    /**
     * The three public sorts reorder the shared list in place and send a change; none of them
     * stores the choice in SettingsStore.
     */
    public final void sortByName() {
        sort(this.nameComparator);
        notifyHandlers(2);
    }

    public final void sortBySize() {
        sort(this.sizeComparator);
        notifyHandlers(2);
    }

    public final void sortByTime() {
        sort(this.timeComparator);
        notifyHandlers(2);
    }

    /**
     * Null or empty clears the filter; matching ignores case.
     */
    public final void filter(String text) {
        // Lower-cased once here so getEntries can compare without regard to case.
        this.filterText = TextUtils.isEmpty(text) ? null : text.toLowerCase();
        notifyHandlers(2);
    }

    /**
     * Starts the system uninstaller for the entry's package; its result comes back with request
     * code 1.
     */
    public static void uninstall(AppEntry entry, Activity activity) {
        // The package: URI names the package to the system uninstaller.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + entry.appInfo.packageName));
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Drops an uninstalled package from the list, keeping the other entries and their selection.
     */
    private final class PackageReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // EXTRA_REPLACING marks an update, where the package is removed and added again; its
            // entry is kept.
            if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }

            String packageName = intent.getData().getSchemeSpecificPart();
            boolean removed = false;
            synchronized (FontManager.this.entries) {
                // Walks backwards so a removal at index i does not shift the indexes still to
                // visit; every matching entry is removed, not just the first.
                for (int i = FontManager.this.entries.size() - 1; i >= 0; i--) {
                    if (packageName.equals(FontManager.this.entries.get(i).appInfo.packageName)) {
                        FontManager.this.entries.remove(i);
                        removed = true;
                    }
                }
            }

            if (removed) {
                notifyHandlers(2);
            }
        }
    }
}
