/*
 * Robolectric test that walks the more tab's menu: each entry must be visible and must start its
 * screen or view intent, checked from the intents the shadow activity records. The help and thanks
 * screens are built from their started intents so their own buttons can be checked. The walk ends
 * with the menu's left button showing About and the exit entry closing the main screen.
 */
package com.bradevo.ui.fontlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bradevo.R;
import com.bradevo.ui.activity.FeedBackActivity;
import com.bradevo.ui.activity.MainActivity;
import com.bradevo.ui.activity.MainActivityTest;
import com.bradevo.ui.activity.RootHelpActivity;
import com.bradevo.ui.activity.SettingsActivity;
import com.bradevo.ui.activity.ThanksActivity;
import com.bradevo.ui.dialog.AboutDialog;
import com.bradevo.ui.dialog.RootDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails at once if the entry is hidden, clicks it, then returns the next intent the activity
     * recorded as started.
     */
    private Intent click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertViews(String address, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    @Test
    public void eachMenuEntryStartsItsScreen() {
        // Set before launch, this string flag makes the get-pro entry show, and click asserts that
        // it is visible.
        app.getSharedPreferences("remote_config", 0).edit().putString("get_pro_edition_enable", "true").commit();
        MainActivity main = MainActivityTest.launch().get();
        main.findViewById(R.id.tab_btn_more).performClick();

        assertStarts(SettingsActivity.class, click(main, R.id.menu_item_settings));
        assertStarts(FeedBackActivity.class, click(main, R.id.menu_item_feedback));
        // Review opens the market page of this app's own package name.
        assertViews("market://details?id=" + app.getPackageName(), click(main, R.id.menu_item_review));
        assertViews("market://details?id=com.bradevo.pro", click(main, R.id.menu_item_get_pro_edition));
        // Share starts a chooser rather than a named screen.
        assertEquals(Intent.ACTION_CHOOSER, click(main, R.id.menu_item_share).getAction());

        // No root tool is installed: the root-now dialog offers to fetch one.
        main.findViewById(R.id.menu_item_root_now).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RootDialog);

        // Root help searches the web for rooting this model; its left button goes back.
        Intent rootHelp = click(main, R.id.menu_item_root_help);
        assertStarts(RootHelpActivity.class, rootHelp);
        RootHelpActivity help = Robolectric.buildActivity(RootHelpActivity.class, rootHelp).setup().get();
        Intent search = click(help, R.id.btn_serach_my_device);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The search address's q query parameter must hold this device's model name.
        assertTrue(search.getData().getQueryParameter("q").contains(Build.MODEL));
        help.findViewById(R.id.left).performClick();
        assertTrue(help.isFinishing());

        // Thanks opens the addresses its strings give.
        Intent thanksIntent = click(main, R.id.menu_item_thanks);
        assertStarts(ThanksActivity.class, thanksIntent);
        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class, thanksIntent).setup().get();
        // The expected address is the string resource itself, passed through Uri so it compares in
        // the same form as the intent's data string.
        assertViews(Uri.parse(app.getString(R.string.thanks_translate_hint)).toString(), click(thanks, R.id.btn_translate));
        assertViews(Uri.parse(app.getString(R.string.thanks_donate_hint)).toString(), click(thanks, R.id.btn_donate));

        // The action bar's left button shows About; exit closes the main screen.
        int menuTab = ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
        // The menu page's position is read from the pager, as the page now showing, and is used in
        // the switcher tag instead of a fixed number.
        Fragment menu = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + menuTab);
        menu.getView().findViewById(R.id.left).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        // The launched screen is already marked finishing, so the flag is cleared first; otherwise
        // the last assert would pass without the exit click.
        shadowOf(main).resetIsFinishing();
        main.findViewById(R.id.menu_item_exit).performClick();
        assertTrue(main.isFinishing());
    }
}
