package com.bradevo.worker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bradevo.collector.BackupFontCollector;
import com.bradevo.entry.BackupFontEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackupFontScanThreadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs one scan to its end and records what it reports. */
    private static final class Scan implements BackupFontScanThread.Callback {
        final ArrayList<BackupFontEntry> found = new ArrayList<>();
        final boolean cancelled;
        int result = -1;

        Scan(Context context, boolean cancelled) throws Exception {
            this.cancelled = cancelled;
            BackupFontScanThread thread = new BackupFontScanThread(context, this);
            thread.start();
            thread.join(5000);
        }

        @Override public boolean isCancelled() { return cancelled; }
        @Override public void onScanStarted() { }
        @Override public void onEntryFound(BackupFontEntry entry) { found.add(entry); }
        @Override public void onScanFinished(int result) { this.result = result; }
    }

    private static void meta(File dir, long timestamp) {
        BackupFontEntry entry = new BackupFontEntry();
        entry.timestamp = timestamp;
        entry.saveTimestamp(new File(dir, timestamp + "meta.bak").getPath());
    }

    @Test
    public void reportsEachMetaFileWhoseEnglishFontIsThere() throws Exception {
        File dir = new File(BackupFontCollector.getBackupDir(context));
        assertEquals(2, new Scan(context, false).result);

        dir.mkdirs();
        meta(dir, 5);
        new File(dir, "5en.ttf").createNewFile();
        meta(dir, 6);
        new File(dir, "7en.ttf").createNewFile();
        Scan scan = new Scan(context, false);

        assertEquals(0, scan.result);
        assertEquals(1, scan.found.size());
        assertEquals(5, scan.found.get(0).timestamp);
        assertEquals(1, new Scan(context, true).result);
    }
}
