/*
 * Exercises each install mode through the local font preview. install stores the mode, builds
 * a.apk with display name Alpha in the local folder and opens LocalFontPreviewActivity on it. It
 * waits for six preview lines, then presses the right button. Most modes then show a language
 * dialog, which confirmLanguagesAndWaitFor accepts before waiting for the dialog with the expected
 * message. Each test checks what its mode left behind: system fonts and a backup, an installer
 * intent, or a theme file.
 */
package com.bradevo.install;

import static com.bradevo.ui.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.TestFonts;
import com.bradevo.collector.BackupFontCollector;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.activity.LocalFontPreviewActivity;
import com.bradevo.ui.dialog.BaseDialog;
import com.bradevo.ui.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

/** The preview's right button in each install mode. */
@RunWith(RobolectricTestRunner.class)
public class InstallModesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the preview of a font APK in the mode, as the local list does, and presses install. */
    private File install(int mode, String packageName) throws Exception {
        SettingsStore.putInt(app, "font_install_mode", mode);
        File apk = TestFonts.fontApk(new File(LocalFontCollector.getLocalDir(app)), "a.apk", "Alpha", packageName);
        Intent intent = new Intent(app, LocalFontPreviewActivity.class).putExtra("extra_font_data", apk.getPath());
        LocalFontPreviewActivity preview = Robolectric.buildActivity(LocalFontPreviewActivity.class, intent).setup().get();
        final LinearLayout lines = (LinearLayout) preview.findViewById(R.id.font_preview_container);
        // The right button is pressed only once the preview has all six lines.
        waitFor(() -> lines.getChildCount() == 6);
        preview.findViewById(R.id.btn_right).performClick();
        return apk;
    }

    /** Confirms the language dialog (both languages on) and waits for the dialog with the message. */
    private void confirmLanguagesAndWaitFor(final int message) throws Exception {
        ((BaseDialog) ShadowDialog.getLatestDialog()).leftButton.performClick();
        // Waits until the newest dialog shows the given message text; a dialog without a message
        // view keeps the wait going.
        waitFor(() -> {
            TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
            return text != null && app.getString(message).equals(text.getText().toString());
        });
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void rootModeBacksUpTheSystemFontsThenWritesTheChosenOnes() throws Exception {
        File droidSans = TestFonts.systemFont("DroidSans.ttf", "old english");
        File fallback = TestFonts.systemFont("DroidSansFallback.ttf", "old chinese");
        // In root mode the chosen fonts replace DroidSans.ttf and DroidSansFallback.ttf in the
        // sandbox, byte for byte.
        install(1, null);
        confirmLanguagesAndWaitFor(R.string.font_dialog_message_install_success);

        assertArrayEquals(read(TestFonts.ENGLISH), read(droidSans));
        assertArrayEquals(read(TestFonts.CHINESE), read(fallback));
        // Written system fonts must end up as rw-r--r--, that is 644.
        assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(droidSans.toPath()));
        List<String> backup = new ArrayList<>();
        for (File file : new File(BackupFontCollector.getBackupDir(app)).listFiles()) {
            // Leading digits are stripped from backup names so the check doesn't depend on the
            // backup's numeric prefix; only .ttf files have their content compared.
            backup.add(file.getName().replaceAll("^\\d+", "") + "=" + (file.getName().endsWith(".ttf") ? new String(read(file), "UTF-8") : ""));
        }
        Collections.sort(backup);
        // The old system fonts are saved as en.ttf and zh.ttf next to the meta.bak file that the
        // backup scan looks for.
        assertEquals("[en.ttf=old english, meta.bak=, zh.ttf=old chinese]", backup.toString());
    }

    @Test
    public void rootModeWithoutRootShowsTheNoRootDialog() throws Exception {
        File droidSans = TestFonts.systemFont("DroidSans.ttf", "old english");
        // While this file is in its sandbox, the su stand-in refuses as on a device without root.
        File noRoot = new File(System.getenv("SU_SANDBOX"), "no-root");
        noRoot.createNewFile();
        try {
            install(1, null);
            confirmLanguagesAndWaitFor(R.string.root_dialog_message_no_root_access);
        } finally {
            noRoot.delete();
        }
        assertEquals("old english", new String(read(droidSans), "UTF-8"));
        // Without root nothing is backed up; not even the backup folder is made.
        assertFalse(new File(BackupFontCollector.getBackupDir(app)).exists());
    }

    @Test
    public void packageModeHandsTheApkToTheInstallerThenOpensFontSettings() throws Exception {
        // Package mode needs a manifest in the APK, hence the package name.
        File apk = install(2, "com.example.font.alpha");
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());

        // Registering the package and broadcasting PACKAGE_ADDED plays the system installer's
        // part.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.font.alpha";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.font.alpha")));
        // The app starts the settings activity only after it hears of the new package, so the test
        // waits for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.android.settings.flipfont.FontListProgressActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void miuiModeWritesTheThemeFile() throws Exception {
        install(3, null);
        confirmLanguagesAndWaitFor(R.string.font_dialog_message_install_success_miui);
        // The theme file is named after the display name, Alpha, and holds only the description
        // and two font files.
        assertEquals("[description.xml, fonts/DroidSansFallback.ttf, fonts/Roboto-Regular.ttf]",
                entries(new File(Environment.getExternalStorageDirectory(), "MIUI/theme/Alpha.mtz")));
    }

    @Test
    public void huaweiModeExportsTheThemeFile() throws Exception {
        install(4, null);
        confirmLanguagesAndWaitFor(R.string.font_dialog_message_install_success_huawei);
        File[] themes = new File(Environment.getExternalStorageDirectory(), "HWThemes").listFiles();
        assertEquals(1, themes.length);
        // The theme name starts with the display name and an underscore and ends in .hwt. Unlike
        // the MIUI file, it also holds folder entries and preview images.
        assertTrue(themes[0].getName().startsWith("Alpha_") && themes[0].getName().endsWith(".hwt"));
        assertEquals("[description.xml, fonts/, fonts/DroidSansChinese.ttf, fonts/Roboto-Bold.ttf, fonts/Roboto-Regular.ttf,"
                + " preview/, preview/cover.jpg, preview/preview_fonts_0.jpg]", entries(themes[0]));
    }

    @Test
    public void huaweiModeShowsNoSuccessWhenTheThemeFileCantBeWritten() throws Exception {
        // A folder stands where the theme file would go.
        File inTheWay = new File(Environment.getExternalStorageDirectory(), "HWThemes/Alpha_whatsfont.hwt");
        inTheWay.mkdirs();
        install(4, null);
        ((BaseDialog) ShadowDialog.getLatestDialog()).leftButton.performClick();
        // With a folder in the way the export fails: the newest dialog is the loading dialog, and
        // it closes with no success message after it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // The folder is left as it was.
        assertTrue(inTheWay.isDirectory());
    }

    /**
     * Entry names are sorted, so the comparison doesn't depend on the order they were written.
     */
    private static String entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names.toString();
    }
}
