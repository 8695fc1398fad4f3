/*
 * Robolectric tests that work the settings screen by clicks and read back what SettingsStore holds
 * and what each row shows. The first test sets the install mode through its dialog and toggles the
 * remove-ads row both ways. It then picks a font folder: the request the settings screen starts is
 * replayed into a hand-built DirectoryChooserActivity, and the chooser's result is fed back with
 * receiveResult. A main screen already open on the local tab must then rescan the new folder
 * without being reopened. The second test checks that a remote-config flag hides the remove-ads
 * row and its divider.
 */
package com.bradevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.TestFonts;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.entry.LocalFontEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.dialog.FontInstallDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts the found view to TextView, so the id must name a TextView in the activity's layout,
     * and returns its current text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storesInstallModeAdsSwitchAndFontFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.setting_font_install_mode_container).performClick();
        FontInstallDialog modes = (FontInstallDialog) ShadowDialog.getLatestDialog();
        // The dialog holds four rows, and picking the row at index 1 stores 2 as
        // font_install_mode, so the stored value is not the row index. The pick also closes the
        // dialog and shows the Samsung-install label on the row.
        assertEquals(4, modes.contentView.getChildCount());
        modes.contentView.getChildAt(1).performClick();
        assertEquals(2, SettingsStore.getInt(app, "font_install_mode", 0));
        assertFalse(modes.isShowing());
        assertEquals(app.getString(R.string.font_install_mode_samsung_install), text(settings, R.id.setting_font_install_mode));

        CheckBox removeAds = (CheckBox) settings.findViewById(R.id.setting_common_remove_ads_checkbox);
        assertFalse(removeAds.isChecked());
        // Each click on the container flips the checkbox, and ads_enabled is stored as its
        // opposite: checked means false, and unchecked means true again.
        settings.findViewById(R.id.setting_common_remove_ads_container).performClick();
        assertTrue(removeAds.isChecked());
        assertFalse(SettingsStore.getBoolean(app, "ads_enabled"));
        settings.findViewById(R.id.setting_common_remove_ads_container).performClick();
        assertFalse(removeAds.isChecked());
        assertTrue(SettingsStore.getBoolean(app, "ads_enabled"));

        // The local tab is open on the default folder.
        TestFonts.fontApk(new File(LocalFontCollector.getLocalDir(app)), "Old.apk", "Old", null);
        // Old.apk is written into the default local folder before the main screen starts, so the
        // local tab's first scan finds exactly one font. The tab stays open through the folder
        // change below.
        MainActivity main = MainActivityTest.launch().get();
        main.findViewById(R.id.tab_btn_local).performClick();
        // The support FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>;
        // position 1 is the local tab.
        Fragment local = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        final ListView fonts = (ListView) local.getView().findViewById(android.R.id.list);
        MainActivityTest.waitFor(() -> fonts.getCount() == 1);

        // The folder row picks a folder in the chooser; the open tab then scans it.
        File folder = new File(Environment.getExternalStorageDirectory(), "MyFonts");
        TestFonts.fontApk(folder, "Sample.apk", "Sample", null);
        settings.findViewById(R.id.setting_font_local_path_container).performClick();
        // Robolectric only records the started intent, so the test builds the chooser from it and
        // later hands the chooser's result intent back to the settings screen by hand.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, request.intent)
                .setup().get();
        int row = 0;
        // Scans chooser rows from index 0 until the one labelled MyFonts, whatever order the
        // folders are listed in.
        while (!"MyFonts".equals(chooser.adapter.getFolder(row).label)) {
            row++;
        }
        chooser.adapter.getView(row, null, null).findViewById(R.id.btn_select).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // The stored folder keeps a trailing slash, as in <external storage>/MyFonts/, and both
        // the collector and the settings row must give exactly that form.
        String path = folder.getPath() + "/";
        assertEquals(path, LocalFontCollector.getLocalDir(app));
        assertEquals(path, text(settings, R.id.setting_font_local_path));
        // A count of 1 alone could still be the old font; matching apkPath to Sample.apk proves
        // the open tab rescanned the new folder.
        MainActivityTest.waitFor(() -> fonts.getCount() == 1 && new File(folder, "Sample.apk").getPath()
                .equals(((LocalFontEntry) fonts.getItemAtPosition(0)).apkPath));
    }

    @Test
    public void removeAdsRowIsHiddenWhenAdsCannotBeClosed() {
        // The flag is stored as the string false and is written before the screen is built, which
        // is when the row's visibility is checked here.
        app.getSharedPreferences("remote_config", 0).edit().putString("ads_closeable", "false").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.setting_common_remove_ads_container).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_common_remove_ads_divider).getVisibility());
    }
}
