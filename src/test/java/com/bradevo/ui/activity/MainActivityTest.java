/*
 * Tests the main screen: launch through IndexActivity, the tab layout chosen by the install-mode
 * setting, the back-key exit dialogs, and the process exit after the last screen is destroyed.
 * launch and waitFor are shared with other screen tests. launch points the online tab at a closed
 * loopback port, so its network requests fail quickly and stay local. Each test writes settings
 * through SettingsStore before the launch or back press that should see them.
 */
package com.bradevo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.settings.SettingsStore;
import com.bradevo.util.ProcessExitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the app from its launcher and returns the main screen's controller. The online tab is
     * pointed at a closed loopback port. The signature check finishes the screen; it goes on.
     */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // commit is synchronous, so the address is stored before the index screen is built.
        app.getSharedPreferences("remote_config", 0).edit()
                .putString("online_font_base_url", "http://127.0.0.1:9/").commit();
        // The index screen forwards and finishes. Its started intent is replayed to build the main
        // screen, as the system would.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(index.isFinishing());
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs work posted during setup, so the tabs are ready when callers use them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Drains the main looper until the condition holds or five seconds pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The closing assert makes a timeout fail the test instead of returning quietly with the
        // condition still false.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void launcherOpensTheTabsOfEachInstallMode() {
        // Indexed by mode. Modes 1 and 2 title the third tab "backup" or "installed", and index 0
        // is unused.
        String[] third = {null, app.getString(R.string.font_tab_backup), app.getString(R.string.font_tab_installed)};
        // Each pass launches a new main screen so the new mode takes effect.
        for (int mode = 1; mode <= 4; mode++) {
            SettingsStore.putInt(app, "font_install_mode", mode);
            MainActivity main = launch().get();
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            View thirdButton = main.findViewById(R.id.tab_btn_third);
            if (mode <= 2) {
                // Modes 1 and 2 give four pages, and modes 3 and 4 hide the third button and give
                // three. Either way the "more" tab is the last page, index 3 or 2.
                assertEquals(4, pager.getAdapter().getCount());
                assertEquals(View.VISIBLE, thirdButton.getVisibility());
                assertEquals(third[mode], ((TextView) main.findViewById(R.id.tab_btn_third_text)).getText().toString());
            } else {
                assertEquals(3, pager.getAdapter().getCount());
                assertEquals(View.GONE, thirdButton.getVisibility());
            }
            // A tab button and a swipe both move the pager and the selected button.
            main.findViewById(R.id.tab_btn_more).performClick();
            assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
            assertTrue(main.findViewById(R.id.tab_btn_more).isSelected());
            // Setting the page directly, as a swipe does, must move the selection to the local
            // button at page 1.
            pager.setCurrentItem(1);
            assertTrue(main.findViewById(R.id.tab_btn_local).isSelected());
            assertFalse(main.findViewById(R.id.tab_btn_more).isSelected());
        }
    }

    private static boolean back(MainActivity main) {
        // Calls onKeyUp directly, so the result says whether the key was consumed.
        return main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int exitType() {
        return SettingsStore.getInt(app, "app_exit_dialog_type", 0);
    }

    @Test
    public void backKeyFollowsTheExitDialogType() {
        MainActivity main = launch().get();
        // The signature check has finished it already; watch the exit paths' own finish.
        shadowOf(main).resetIsFinishing();
        // Indexed by dialog type. Types 1, 2 and 4 show a dialog with these messages, and type 3
        // exits without one.
        int[] messages = {0, R.string.app_exit_dialog_type_support, R.string.app_exit_dialog_type_share, 0,
                R.string.ads_recommend_dialog_content};
        for (int type : new int[] {1, 2, 4}) {
            SettingsStore.putInt(app, "app_exit_dialog_type", type);
            assertTrue(back(main));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(messages[type]), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            CheckBox noRemind = (CheckBox) dialog.findViewById(R.id.no_remind);
            assertEquals(View.VISIBLE, noRemind.getVisibility());
            // Ticking "no remind" stores type 3, so later presses exit at once. Unticking restores
            // the type being shown.
            noRemind.performClick();
            assertEquals(3, exitType());
            noRemind.performClick();
            assertEquals(type, exitType());
            // Back while the dialog shows only closes it.
            assertTrue(back(main));
            assertFalse(dialog.isShowing());
            assertFalse(main.isFinishing());
        }

        // Rate: the market page opens, and the next dialog asks for a share.
        SettingsStore.putInt(app, "app_exit_dialog_type", 1);
        back(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        assertEquals(2, exitType());

        // Share without WeChat installed: the system chooser with the share text.
        back(main);
        back(main);
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_exit_dialog_type_share),
                ((TextView) shareDialog.findViewById(R.id.message)).getText().toString());
        shareDialog.findViewById(R.id.btn_left).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Without the specific share app, sharing falls back to a chooser wrapping a plain-text
        // send that names the app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));

        // The exit button closes the dialog and the screen.
        shareDialog.findViewById(R.id.btn_right).performClick();
        assertFalse(shareDialog.isShowing());
        assertTrue(main.isFinishing());

        // Type 3 exits at once.
        shadowOf(main).resetIsFinishing();
        SettingsStore.putInt(app, "app_exit_dialog_type", 3);
        assertTrue(back(main));
        assertTrue(main.isFinishing());
        // No new dialog appears, and the latest one is still the closed share dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void processEndsWhenTheLastScreenIsDestroyed() throws Exception {
        // A fresh manager, so screens left open by other tests don't count.
        ReflectionHelpers.setStaticField(ProcessExitManager.class, "instance", null);
        ActivityController<MainActivity> main = launch();
        // Turning the device keeps the main screen, so no exit is scheduled.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        MainActivity before = main.get();
        // The controller keeps the same instance across the orientation change, so no screen was
        // destroyed and exitThread stays null.
        assertSame(before, main.configurationChange(landscape).get());
        assertNull(ReflectionHelpers.getField(ProcessExitManager.getInstance(app), "exitThread"));
        // A second live screen keeps the process alive when the main screen is destroyed.
        ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class).setup();
        // Clears earlier kills so wasKilled reflects only this test.
        ShadowProcess.clearKilledProcesses();

        main.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        feedback.pause().stop().destroy();
        // Destroying the last screen starts exitThread, and joining it waits for the kill.
        Thread exitThread = ReflectionHelpers.getField(ProcessExitManager.getInstance(app), "exitThread");
        // The analytics agent's onKillProcess may wait up to 5 s for each of its two executors.
        exitThread.join(15000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
