/*
 * Robolectric test of the backup list on the main screen's third tab, plus two helpers that other
 * tests import. Backups are made through BackupFontCollector from fake system fonts, and the tab
 * must list them newest first. Deleting one through its preview screen and confirm dialog removes
 * its files and drops it from the list. A last backup with a large English font checks that a
 * backup made while the tab is open shows up with its full size.
 */
package com.bradevo.ui.fontlist;

import static com.bradevo.TestFonts.systemFont;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bradevo.R;
import com.bradevo.collector.BackupFontCollector;
import com.bradevo.entry.BackupFontEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.activity.BackupFontPreviewActivity;
import com.bradevo.ui.activity.MainActivity;
import com.bradevo.ui.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BackupFontListFragmentTest {

    /** Drains the main looper until the condition holds or five seconds pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so a true one returns at once. Each round
        // sleeps 10 ms and then drains the main looper so posted callbacks run, and the final
        // assert turns a timeout into a test failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Backs up the sandbox's system fonts and waits for the root shell's copies. */
    public static File[] backup(Context context, int count) throws Exception {
        final File dir = new File(BackupFontCollector.getBackupDir(context));
        for (int i = 0; i < count; i++) {
            // The 5 ms pause keeps successive backups apart in time.
            BackupFontCollector.backupFonts(context);
            Thread.sleep(5);
        }
        // Copies count as finished once there are count files ending in en.ttf, for example two
        // files for two backups. The returned array holds the files ending in meta.bak.
        waitFor(() -> dir.listFiles((d, name) -> name.endsWith("en.ttf")).length == count);
        return dir.listFiles((d, name) -> name.endsWith("meta.bak"));
    }

    @Test
    public void listsBackupsNewestFirstAndPreviewDeletesOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        systemFont("DroidSans.ttf", "english");
        systemFont("DroidSansFallback.ttf", "chinese");
        backup(context, 2);
        // Mode 1 makes the third tab show backups here; the installed-font test sets mode 2 on the
        // same tab.
        SettingsStore.putInt(context, "font_install_mode", 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_btn_third).performClick();
        final ListView list = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView().findViewById(android.R.id.list);
        // Waiting for a strict timestamp order, not just two rows, is what checks newest-first
        // sorting.
        waitFor(() -> list.getCount() == 2
                && ((BackupFontEntry) list.getItemAtPosition(0)).timestamp
                > ((BackupFontEntry) list.getItemAtPosition(1)).timestamp);
        BackupFontEntry newest = (BackupFontEntry) list.getItemAtPosition(0);

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupFontPreviewActivity.class.getName(), intent.getComponent().getClassName());
        BackupFontPreviewActivity preview = Robolectric.buildActivity(BackupFontPreviewActivity.class, intent)
                .setup().get();
        preview.findViewById(R.id.btn_left).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).leftButton.performClick();

        assertTrue(preview.isFinishing());
        // Deleting closes the preview and removes the backup's meta and English font files; the
        // list catches up to one row a little later.
        assertFalse(new File(newest.metaPath).exists());
        assertFalse(new File(newest.englishFontPath).exists());
        waitFor(() -> list.getCount() == 1);

        // A backup made while the tab is open: its copies have ended when it is announced, and it
        // is listed whole.
        systemFont("DroidSans.ttf", new String(new char[4000000]).replace('\0', 'e'));
        // DroidSans now holds 4,000,000 'e' characters, so the new entry's size must be 4,000,000
        // plus the 7 bytes of chinese, which is 4,000,007.
        BackupFontCollector.backupFonts(context);
        File[] english = new File(BackupFontCollector.getBackupDir(context)).listFiles((d, name) -> name.endsWith("en.ttf"));
        // Right after backupFonts returns, the largest English copy already has all 4,000,000
        // bytes.
        assertEquals(4000000, Arrays.stream(english).mapToLong(File::length).max().getAsLong());
        waitFor(() -> list.getCount() == 2);
        assertEquals(4000000 + "chinese".length(), ((BackupFontEntry) list.getItemAtPosition(0)).size);
    }
}
