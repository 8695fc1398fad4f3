/*
 * Drives the backup preview's restore flow against a directory named by the SU_SANDBOX environment
 * variable. That directory holds the system fonts and a marker file whose presence makes root
 * access fail. The restore helper writes old font contents, takes a backup, overwrites the fonts
 * and opens the preview on the backup's metadata file. It then confirms through the language
 * dialog and polls until the result dialog appears. The tests check either that the old bytes came
 * back, or that without root nothing changed and the dialog's buttons lead to root help.
 */
package com.bradevo.ui.activity;

import static com.bradevo.TestFonts.systemFont;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.ui.dialog.ConfirmDialog;
import com.bradevo.ui.dialog.LanguageDialog;
import com.bradevo.ui.dialog.RootDialog;
import com.bradevo.ui.fontlist.BackupFontListFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackupFontPreviewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * If SU_SANDBOX is unset, the null parent makes this path resolve against the working
     * directory.
     */
    private final File fonts = new File(System.getenv("SU_SANDBOX"), "system/fonts");
    /** While this file exists the su stand-in refuses, as on a device without root. */
    private final File noRoot = new File(System.getenv("SU_SANDBOX"), "no-root");
    private BackupFontPreviewActivity preview;

    /**
     * The marker is removed after every test so a no-root run cannot carry over into the next one.
     */
    @After
    public void rootAgain() {
        noRoot.delete();
    }

    /** Backs up the system fonts, replaces them, then restores the backup from its preview. */
    private ConfirmDialog restore(boolean rooted) throws Exception {
        // Distinct "then" and "now" contents let the assertions tell the backup apart from the
        // current files.
        systemFont("DroidSans.ttf", "english then");
        systemFont("DroidSansFallback.ttf", "chinese then");
        // Takes one backup and keeps its metadata file, whose path the preview reads from its
        // intent extra.
        File meta = BackupFontListFragmentTest.backup(context, 1)[0];
        systemFont("DroidSans.ttf", "english now");
        systemFont("DroidSansFallback.ttf", "chinese now");
        if (!rooted) {
            noRoot.createNewFile();
        }

        // setup runs create, start and resume, so the buttons exist before they are clicked.
        preview = Robolectric.buildActivity(BackupFontPreviewActivity.class,
                new Intent().putExtra("extra_font_data", meta.getPath())).setup().get();
        preview.findViewById(R.id.btn_right).performClick();
        ((LanguageDialog) ShadowDialog.getLatestDialog()).getLeftButton().performClick();
        // The restore finishes off the main thread. This polls up to 500 times at 10 ms, draining
        // the main looper each time, until a ConfirmDialog replaces the language dialog. If it
        // never comes, the cast below fails.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof ConfirmDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Only the message distinguishes success from the missing-root case, since both use the
        // same dialog type.
        assertEquals(context.getString(rooted ? R.string.font_dialog_message_install_success
                : R.string.root_dialog_message_no_root_access),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * Reads a font from the sandbox as text, so its contents can be compared with the strings
     * written earlier.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(fonts, name).toPath()), "UTF-8");
    }

    @Test
    public void restoreWritesTheBackupOverTheSystemFonts() throws Exception {
        restore(true);

        assertEquals("english then", read("DroidSans.ttf"));
        assertEquals("chinese then", read("DroidSansFallback.ttf"));
    }

    @Test
    public void withoutRootTheDialogOffersRootHelpAndRootNow() throws Exception {
        ConfirmDialog dialog = restore(false);

        // Without root, the current font is left untouched.
        assertEquals("english now", read("DroidSans.ttf"));
        // On the no-root dialog, the left button opens the root help screen and the right button
        // opens the root dialog.
        dialog.leftButton.performClick();
        assertEquals(RootHelpActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        dialog.rightButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RootDialog);
    }
}
