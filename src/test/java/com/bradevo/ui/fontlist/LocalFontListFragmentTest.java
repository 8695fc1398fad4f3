/*
 * Robolectric test of the local tab's ordering: two font APKs with set modification times are
 * listed newest first, and the options dialog's sort-by-name entry reorders them.
 */
package com.bradevo.ui.fontlist;

import static com.bradevo.ui.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.TestFonts;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.ui.activity.MainActivity;
import com.bradevo.ui.activity.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalFontListFragmentTest {

    @Test
    public void localTabListsFontsByDisplayNameNewestFirstThenByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(LocalFontCollector.getLocalDir(context));
        // Beta's file time (2,000,000,000,000 ms) is later than Alpha's (1,000,000,000,000 ms), so
        // the first order expected is Beta Alpha.
        TestFonts.fontApk(dir, "a.apk", "Alpha", null).setLastModified(1000000000000L);
        TestFonts.fontApk(dir, "b.apk", "Beta", null).setLastModified(2000000000000L);

        MainActivity main = MainActivityTest.launch().get();
        main.findViewById(R.id.tab_btn_local).performClick();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        final ListView list = (ListView) tab.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("Beta Alpha", labels(list));

        // The options dialog (the action bar's second right button) sorts by name. The signature
        // check has finished the screen, and the dialog shows only on a live one.
        shadowOf(main).resetIsFinishing();
        ((ViewGroup) tab.getView().findViewById(R.id.action_container)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_sort_by_name).performClick();
        // After sorting by name the order flips to Alpha Beta; polling is needed because the
        // reorder lands later.
        waitFor(() -> "Alpha Beta".equals(labels(list)));
    }

    /** The rows' labels as shown, space separated. */
    private static String labels(ListView list) {
        // Builds every row afresh through the adapter with no view to reuse, so labels are read
        // even for rows the list has not laid out, joined by single spaces.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            TextView label = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.entry_label);
            names.append(i > 0 ? " " : "").append(label.getText());
        }
        return names.toString();
    }
}
