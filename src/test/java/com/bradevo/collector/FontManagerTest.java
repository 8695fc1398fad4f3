/*
 * Checks that FontManager finds installed font packages, sorts and filters them, and drops removed
 * ones. Before each test, install registers three fake packages with Robolectric's package
 * manager, each pointing at an APK built in the cache folder. The stored sort choice is then set.
 * The manager is created with a main-looper handler that sets loaded when loading ends, and
 * waitFor blocks until that flag is up.
 */
package com.bradevo.collector;

import static com.bradevo.ui.fontlist.BackupFontListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradevo.TestFonts;
import com.bradevo.entry.AppEntry;
import com.bradevo.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getCacheDir(), "apks");
    /**
     * A one-element array lets the anonymous handler set a flag the test method reads.
     */
    private final boolean[] loaded = new boolean[1];
    private FontManager manager;

    private void install(String packageName, String label, File apk, long updated) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The time sort follows lastUpdateTime: beta at 3000 is newer than Zed at 1000.
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** An APK holding one file of the machine's English font under the given name. */
    private File apk(String name, String entry) throws Exception {
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(Files.readAllBytes(TestFonts.ENGLISH.toPath()));
        }
        return file;
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (AppEntry entry : manager.getEntries()) {
            names.append(entry.name).append(' ');
        }
        return names.toString().trim();
    }

    @Before
    public void load() throws Exception {
        install("com.font.zed", "Zed", TestFonts.fontApk(dir, "zed.apk", "Zed", null), 1000);
        install("com.font.beta", "beta", apk("beta.apk", "assets/fonts/en.ttf"), 3000);
        // plain.apk has a font file but not under assets/fonts/en.ttf, and it never appears among
        // the names.
        install("com.example.plain", "Plain", apk("plain.apk", "assets/fonts/other.ttf"), 2000);
        SettingsStore.putInt(context, "installed_font_sort_by", 4);

        manager = new FontManager(context);
        manager.registerHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loaded[0] |= msg.what == 1 && msg.arg1 == 4;
            }
        });
        // Nothing is listed right after construction, because the packages are read off the
        // calling thread.
        assertEquals(0, manager.getEntries().size());
        waitFor(() -> loaded[0]);
    }

    @Test
    public void findsFontPackagesInTheStoredOrderThenSortsAndFilters() {
        assertEquals("beta Zed", names());
        manager.sortBySize();
        // Zed's APK also holds zh.ttf and the name XML, so it is the larger one and comes first.
        assertEquals("Zed beta", names());
        manager.sortByName();
        // Name order ignores case; plain character order would put Z (90) before b (98).
        assertEquals("beta Zed", names());
        manager.sortBySize();
        manager.sortByTime();
        // Time order is newest first, and it replaces the size order set just before.
        assertEquals("beta Zed", names());
        manager.filter("ZE");
        // ZE matches Zed regardless of case, and an empty filter brings back the full list.
        assertEquals("Zed", names());
        manager.filter("");
        assertEquals("beta Zed", names());
    }

    @Test
    public void anUninstalledPackageLeavesTheListAndTheSelectionStays() {
        ArrayList<AppEntry> before = manager.getEntries();
        before.get(1).selected = true;

        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.font.beta")));
        // Idling the main looper delivers the broadcast to the manager's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<AppEntry> after = manager.getEntries();
        assertEquals(1, after.size());
        // The remaining entry is the same object, not a rebuilt one, so its selected flag survives
        // the reload.
        assertTrue(after.get(0) == before.get(1) && after.get(0).selected);
        manager.release();
    }
}
