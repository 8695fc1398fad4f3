/*
 * Builds the test fixtures the app's readers expect. fontApk zips two machine fonts and a
 * display-name XML into an APK. It can also add a compiled manifest, which binaryManifest gets by
 * running aapt. systemFont writes text files into the root shell sandbox named by SU_SANDBOX.
 * Tests fail when the DejaVu fonts, aapt or its framework resources are missing on the machine.
 */
package com.bradevo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Test helpers: font APKs as the app reads them, built from the machine's DejaVu fonts
 * (fonts-dejavu-core), and the root shell's sandboxed system fonts.
 */
public final class TestFonts {

    /**
     * The two files become each APK's en.ttf and zh.ttf, and tests compare installed system fonts
     * byte for byte against them.
     */
    public static final File ENGLISH = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    public static final File CHINESE = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");

    /**
     * Writes dir/fileName: assets/fonts/en.ttf, assets/fonts/zh.ttf and assets/xml/en.xml with
     * the display name; with a package name also a binary manifest made by aapt, so the package
     * manager can read the APK.
     */
    public static File fontApk(File dir, String fileName, String displayName, String packageName) throws Exception {
        dir.mkdirs();
        File apk = new File(dir, fileName);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            put(zip, "assets/fonts/en.ttf", Files.readAllBytes(ENGLISH.toPath()));
            put(zip, "assets/fonts/zh.ttf", Files.readAllBytes(CHINESE.toPath()));
            // The display name is the only text that varies, so APKs whose names differ in length
            // also differ in size, which the size-sort tests rely on.
            put(zip, "assets/xml/en.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<font displayname=\""
                    + displayName + "\"/>").getBytes("UTF-8"));
            if (packageName != null) {
                put(zip, "AndroidManifest.xml", binaryManifest(packageName));
            }
        }
        return apk;
    }

    private static byte[] binaryManifest(String packageName) throws Exception {
        File tmp = Files.createTempDirectory("manifest").toFile();
        File manifest = new File(tmp, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"><application/></manifest>").getBytes("UTF-8"));
        File out = new File(tmp, "out.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                .inheritIO().start();
        // aapt's output goes to the test's console; a non-zero exit fails the test before out.apk
        // is read.
        assertEquals(0, aapt.waitFor());
        try (ZipFile zip = new ZipFile(out)) {
            // Only the compiled manifest is taken from aapt's package; the rest of it is ignored.
            return zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Writes a fake font into the root shell's sandboxed /system/fonts/. */
    public static File systemFont(String name, String content) throws Exception {
        // With SU_SANDBOX unset, getenv returns null and the file resolves as the relative path
        // system/fonts/name.
        File file = new File(System.getenv("SU_SANDBOX"), "system/fonts/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }
}
