/*
 * Covers the local font preview opened from the main screen's local tab, its delete flow, and
 * teardown while the font is still loading. Two font packages are written into the collector's
 * directory and the main screen lists them. A row click yields the preview intent, which is
 * replayed into a new preview activity. Loading and list refresh run off the main thread, so each
 * check polls with waitFor.
 */
package com.bradevo.ui.activity;

import static com.bradevo.ui.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.TestFonts;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.ui.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalFontPreviewActivityTest {

    @Test
    public void previewShowsTheFontAndDeletesItAfterConfirming() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both packages go into the directory the collector scans, before the main screen
        // launches.
        File dir = new File(LocalFontCollector.getLocalDir(context));
        TestFonts.fontApk(dir, "a.apk", "Alpha", null);
        TestFonts.fontApk(dir, "b.apk", "Beta", null);

        MainActivity main = MainActivityTest.launch().get();
        main.findViewById(R.id.tab_btn_local).performClick();
        // The pager fragment's tag is built from the pager id and the page position, and position
        // 1 is the local tab.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        final ListView list = (ListView) tab.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        // The first entry is kept so its file paths can be checked after deletion.
        LocalFontEntry font = (LocalFontEntry) list.getItemAtPosition(0);

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalFontPreviewActivity.class.getName(), intent.getComponent().getClassName());
        LocalFontPreviewActivity preview = Robolectric.buildActivity(LocalFontPreviewActivity.class, intent).setup().get();
        final LinearLayout lines = (LinearLayout) preview.findViewById(R.id.font_preview_container);
        // When loaded, the preview has six child views. Child 1 shows the app name drawn with the
        // Chinese font file, which the typeface's family name proves.
        waitFor(() -> lines.getChildCount() == 6);
        assertEquals(preview.getString(R.string.app_name), ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals(new File(font.getChineseFontPath()).getName(),
                shadowOf(((TextView) lines.getChildAt(1)).getTypeface()).getFontDescription().getFamilyName());

        // Delete asks for confirmation. The dialog's left button removes the package and both
        // extracted font files, then closes the preview.
        preview.findViewById(R.id.btn_left).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).leftButton.performClick();
        assertTrue(preview.isFinishing());
        assertFalse(new File(font.apkPath).exists());
        assertFalse(new File(font.getChineseFontPath()).exists());
        assertFalse(new File(font.getEnglishFontPath()).exists());
        // The still-open local tab learns of the removal and drops to one row.
        waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void aPreviewClosedWhileItsFontLoadsTakesItsLoadingDialogAlong() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = TestFonts.fontApk(new File(LocalFontCollector.getLocalDir(context)), "a.apk", "Alpha", null);
        Intent intent = new Intent(context, LocalFontPreviewActivity.class).putExtra("extra_font_data", apk.getPath());
        // create starts the load and shows a loading dialog. Destroying the activity before the
        // load ends must dismiss that dialog.
        Robolectric.buildActivity(LocalFontPreviewActivity.class, intent).create().destroy();
        // A dialog left showing outlives its window, and the load's later dismiss would throw on a device.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
