/*
 * Lists the backup folder on a background thread and reports each readable backup set. run
 * announces the start and checks the callback's cancel flag before every file. Each regular file
 * whose name ends in meta.bak becomes a BackupFontEntry, which is handed on only when loadInfo
 * succeeds. The scan always ends with onScanFinished. Every callback runs on the scan thread, not
 * the UI thread.
 */
package com.bradevo.worker;

import android.content.Context;

import com.bradevo.collector.BackupFontCollector;
import com.bradevo.entry.BackupFontEntry;

import java.io.File;

/**
 * Scans the backup folder on its own thread. Every file ending in meta.bak marks one backup set,
 * and each set whose fonts load is reported to the callback.
 */
public class BackupFontScanThread extends Thread {

    /**
     * Receives the scan's progress on the scan thread.
     */
    public interface Callback {
        boolean isCancelled();

        void onScanStarted();

        void onEntryFound(BackupFontEntry entry);

        /**
         * @param result 0 when the folder was scanned, 1 when cancelled, 2 when the folder could
         *               not be listed
         */
        void onScanFinished(int result);
    }

    private final Context context;

    private final Callback callback;

    public BackupFontScanThread(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.onScanStarted();

        int result = 0;
        File[] files = new File(BackupFontCollector.getBackupDir(this.context)).listFiles();
        // listFiles gives null when the folder is missing, is not a folder or can't be read, so
        // the scan ends at once with 2 and reports no entry.
        if (files == null) {
            result = 2;
        } else {
            for (File file : files) {
                if (this.callback.isCancelled()) {
                    result = 1;
                    break;
                }

                if (file.isFile() && file.getName().endsWith("meta.bak")) {
                    BackupFontEntry entry = new BackupFontEntry(file.getPath());
                    if (entry.loadInfo()) {
                        this.callback.onEntryFound(entry);
                    }
                }
            }
        }

        this.callback.onScanFinished(result);
    }
}
