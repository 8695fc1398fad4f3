/*
 * Drives LocalFontCollector against the real local font folder. scan creates a collector and
 * counts listener messages with arg1 4. It checks that loadFonts is empty at first, then waits
 * until one such message has arrived before each test inspects the collected names. The last test
 * also runs LocalFontScanThread directly with a callback that always cancels.
 */
package com.bradevo.collector;

import static com.bradevo.ui.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradevo.TestFonts;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.worker.LocalFontScanThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalFontCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final File dir = new File(LocalFontCollector.getLocalDir(app));

    /** Scans as the local tab does and returns the collector once the scan has ended. */
    private LocalFontCollector scan() throws Exception {
        LocalFontCollector collector = new LocalFontCollector(app);
        final AtomicInteger finished = new AtomicInteger();
        collector.addListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 4) finished.incrementAndGet();
            }
        });
        assertTrue(collector.loadFonts().isEmpty());
        // The condition is equality, so the wait succeeds only while exactly one scan end has been
        // seen.
        waitFor(() -> finished.get() == 1);
        return collector;
    }

    private static String names(List<LocalFontEntry> fonts) {
        List<String> names = new ArrayList<>();
        for (LocalFontEntry font : fonts) names.add(font.name);
        return names.toString();
    }

    @Test
    public void scanTakesReadableApksOnlyAndTheFilterMatchesPartsOfNames() throws Exception {
        File apk = TestFonts.fontApk(dir, "a.apk", "Alpha Sans", null);
        TestFonts.fontApk(dir, "b.apk", "Beta Serif", null);
        // c.zip is a valid font package with the wrong extension and is skipped. broken.apk has
        // the right extension but no zip inside, so it gets no name and is skipped too.
        Files.copy(apk.toPath(), new File(dir, "c.zip").toPath());
        Files.write(new File(dir, "broken.apk").toPath(), "not a zip".getBytes("UTF-8"));
        SettingsStore.putInt(app, "local_font_sort_by", 1);
        LocalFontCollector collector = scan();
        assertEquals("[Alpha Sans, Beta Serif]", names(collector.loadFonts()));

        // SERIF matches part of Beta Serif regardless of case.
        collector.setFilter("SERIF");
        assertEquals("[Beta Serif]", names(collector.loadFonts()));
        collector.setFilter("");
        assertEquals(2, collector.loadFonts().size());
    }

    @Test
    public void sortsByNameSizeLargestFirstAndTimeNewestFirst() throws Exception {
        // The APKs differ only in display-name length, so Gamma Three Four is the largest and Beta
        // the smallest. The modification times put b newest, then c, then a.
        TestFonts.fontApk(dir, "a.apk", "Alpha Two", null).setLastModified(1000000000000L);
        TestFonts.fontApk(dir, "b.apk", "Beta", null).setLastModified(3000000000000L);
        TestFonts.fontApk(dir, "c.apk", "Gamma Three Four", null).setLastModified(2000000000000L);
        SettingsStore.putInt(app, "local_font_sort_by", 1);
        LocalFontCollector collector = scan();
        assertEquals("[Alpha Two, Beta, Gamma Three Four]", names(collector.loadFonts()));
        collector.sortBySize();
        // Size order is largest first: Gamma Three Four, Alpha Two, Beta.
        assertEquals("[Gamma Three Four, Alpha Two, Beta]", names(collector.loadFonts()));
        collector.sortByTime();
        // Time order is newest first: b at 3000000000000, then c, then a at 1000000000000.
        assertEquals("[Beta, Gamma Three Four, Alpha Two]", names(collector.loadFonts()));
    }

    @Test
    public void aFontWithNoDisplayNameIsNamedFromItsUnicodeNameRecord() throws Exception {
        // A font file whose only name record is the Unicode platform's family name, in UTF-16BE.
        byte[] family = "Gamma".getBytes("UTF-16BE");
        // The structure takes 46 bytes: a 12-byte offset table, one 16-byte table record, the name
        // table's 6-byte header and one 12-byte name record. The name table starts at offset 28
        // and spans 18 bytes plus the string.
        ByteBuffer ttf = ByteBuffer.allocate(46 + family.length);
        ttf.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        ttf.put("name".getBytes("US-ASCII")).putInt(0).putInt(28).putInt(18 + family.length);
        ttf.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        // The name record holds platform 0 (Unicode), encoding 3, language 0 and name ID 1
        // (family), then the string's length and its offset 0 from the string area.
        ttf.putShort((short) 0).putShort((short) 3).putShort((short) 0).putShort((short) 1).putShort((short) family.length).putShort((short) 0);
        ttf.put(family);
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "g.apk")))) {
            zip.putNextEntry(new ZipEntry("assets/fonts/zh.ttf"));
            zip.write(ttf.array());
            zip.putNextEntry(new ZipEntry("assets/xml/en.xml"));
            // An empty display name makes the collector fall back to a font's own family name. The
            // only font in this package is zh.ttf, so the name has to come from it.
            zip.write("<font displayname=\"\"/>".getBytes("UTF-8"));
        }
        assertEquals("[Gamma]", names(scan().loadFonts()));
    }

    @Test
    public void aMissingFolderOrACancelEndsTheScanWithNoFonts() throws Exception {
        // Pointing the setting at a folder that doesn't exist makes the scan end with no fonts.
        SettingsStore.putString(app, "settings_font_local_path", new File(dir, "missing").getPath() + "/");
        assertTrue(scan().loadFonts().isEmpty());

        TestFonts.fontApk(dir, "a.apk", "Alpha", null);
        SettingsStore.putString(app, "settings_font_local_path", dir.getPath() + "/");
        final List<Object> events = new ArrayList<>();
        // Calling run instead of start keeps the scan on the test thread, so events is complete
        // when it returns. Cancelling before the first file gives only started and result 1.
        new LocalFontScanThread(app, new LocalFontScanThread.Callback() {
            public boolean isCancelled() { return true; }
            public void onScanStarted() { events.add("started"); }
            public void onEntryFound(LocalFontEntry entry) { events.add(entry); }
            public void onScanFinished(int result) { events.add(result); }
        }).run();
        assertEquals("[started, 1]", events.toString());
    }
}
