/*
 * Robolectric test of the installed-font list on the third tab when font_install_mode is 2.
 * Packages are registered with Robolectric's package manager: two point at font APKs built by
 * TestFonts and one at the app's own code, and the tab must list only the two fonts, by name.
 * Select-all followed by the left button starts one uninstall request at a time, each only after
 * the previous result, and then clears the selection.
 */
package com.bradevo.ui.fontlist;

import static com.bradevo.ui.fontlist.BackupFontListFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.TestFonts;
import com.bradevo.entry.AppEntry;
import com.bradevo.settings.SettingsStore;
import com.bradevo.ui.activity.MainActivity;
import com.bradevo.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstalledFontFragmentTest {

    /** Installs a package whose APK is at apk in Robolectric's package manager. */
    private static void install(Context context, String packageName, String label, File apk) {
        // Gives the PackageInfo and its ApplicationInfo the same package name; sourceDir points at
        // the APK file and nonLocalizedLabel carries the label.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Installs the fonts Beta and Alpha and a package that holds no font. */
    private static void installPackages(Context context) throws Exception {
        File dir = new File(context.getCacheDir(), "apks");
        install(context, "com.font.beta", "Beta", TestFonts.fontApk(dir, "beta.apk", "Beta", null));
        install(context, "com.font.alpha", "Alpha", TestFonts.fontApk(dir, "alpha.apk", "Alpha", null));
        // The app's own code path holds no font, so this package must stay out of the list; the
        // count waited for is 2, not 3.
        install(context, "com.example.plain", "Plain", new File(context.getPackageCodePath()));
    }

    /**
     * Takes the next start-for-result, checks that it is a delete request for the package with
     * request code 1, then answers RESULT_OK so the fragment can go on to the next selected
     * package.
     */
    private static void assertUninstallStarted(ShadowActivity activity, String packageName) {
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
        assertEquals("package:" + packageName, started.intent.getDataString());
        assertEquals(1, started.requestCode);
        activity.receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void listsFontPackagesAndUninstallsTheSelectedOnesInTurn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installPackages(context);
        SettingsStore.putInt(context, "font_install_mode", 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_btn_third).performClick();
        final View tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        final ListView list = (ListView) tab.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        // Alpha comes first although Beta was installed first, because rows are ordered by name.
        assertEquals("Alpha", ((AppEntry) list.getItemAtPosition(0)).name);
        assertEquals("Beta", ((AppEntry) list.getItemAtPosition(1)).name);

        tab.findViewById(R.id.checkbox_select_all).performClick();
        assertEquals(AppUtils.getFormattedString(context, R.string.common_selected, new String[] { "2" }),
                ((TextView) tab.findViewById(R.id.summary_selected)).getText().toString());

        tab.findViewById(R.id.btn_left).performClick();
        ShadowActivity shadow = shadowOf(main);
        assertUninstallStarted(shadow, "com.font.alpha");
        assertUninstallStarted(shadow, "com.font.beta");
        // Two selected packages give exactly two uninstall requests, Alpha then Beta, and no third
        // one. The counter then drops back to 0 selected.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(AppUtils.getFormattedString(context, R.string.common_selected, new String[] { "0" }),
                ((TextView) tab.findViewById(R.id.summary_selected)).getText().toString());
    }
}
