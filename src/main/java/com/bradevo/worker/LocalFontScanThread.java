/*
 * Lists the local font folder on a background thread and reports each font package it can read.
 * run announces the start and checks the cancel flag before every file. Each regular file ending
 * in .apk becomes a LocalFontEntry, which is handed on only when loadInfo succeeds and gives it a
 * name. The scan always finishes with onScanFinished, and all callbacks run on the scan thread.
 */
package com.bradevo.worker;

import android.content.Context;

import com.bradevo.collector.LocalFontCollector;
import com.bradevo.entry.LocalFontEntry;

import java.io.File;

/**
 * Scans the local font folder on its own thread. Every file ending in .apk is read as a font
 * package, and each one that loads with a name is reported to the callback.
 */
public class LocalFontScanThread extends Thread {

    /**
     * Receives the scan's progress on the scan thread.
     */
    public interface Callback {
        boolean isCancelled();

        void onScanStarted();

        void onEntryFound(LocalFontEntry entry);

        /**
         * @param result 0 when the folder was scanned, 1 when cancelled, 2 when the folder is
         *               missing or could not be listed
         */
        void onScanFinished(int result);
    }

    private final Context context;

    private final Callback callback;

    public LocalFontScanThread(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onScanStarted();

        int result = 0;
        File[] files = new File(LocalFontCollector.getLocalDir(this.context)).listFiles();
        // A missing or unreadable folder makes listFiles return null, which ends the scan with 2
        // and no entries.
        if (files == null) {
            result = 2;
        } else {
            for (File file : files) {
                // Cancelling is checked only between files, so a loadInfo already running finishes
                // before the scan stops.
                if (this.callback.isCancelled()) {
                    result = 1;
                    break;
                }

                // Lower case only: LocalFontEntry names the extracted fonts by replacing ".apk".
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    LocalFontEntry entry = new LocalFontEntry(file.getPath());
                    // An APK that can't be opened as a zip gets no name, and the collector's
                    // filter needs one.
                    if (entry.loadInfo() && entry.name != null) {
                        this.callback.onEntryFound(entry);
                    }
                }
            }
        }

        this.callback.onScanFinished(result);
    }
}
