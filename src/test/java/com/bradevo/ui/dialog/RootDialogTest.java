/*
 * Robolectric test of the root-now dialog against a local HTTP server. The remote config points
 * root_now_url at a served byte array, the menu entry opens a RootDialog, and its left button
 * downloads the file and starts an install intent for it. The URL is then pointed at an unserved
 * path, and the dialog must close with the failure toast.
 */
package com.bradevo.ui.dialog;

import static com.bradevo.ui.activity.OnlineFontPreviewActivityTest.serve;
import static com.bradevo.ui.activity.OnlineFontPreviewActivityTest.url;
import static com.bradevo.ui.activity.OnlineFontPreviewActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bradevo.R;
import com.bradevo.ui.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RootDialogTest {

    @Test
    public void rootNowDownloadsAndInstallsTheToolAndShowsAFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Known bytes, so the downloaded copy can be compared byte for byte with what the server
        // sent.
        byte[] tool = "root tool apk".getBytes("UTF-8");
        HttpServer server = serve(Map.of("/root.apk", tool), null);
        SharedPreferences config = app.getSharedPreferences("remote_config", 0);
        config.edit().putString("root_now_url", url(server, "/root.apk"))
                .putString("online_font_base_url", url(server, "/")).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_btn_more).performClick();
        // Idling the main looper lets the switch to the more tab finish before the menu entry is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_item_root_now).performClick();
        RootDialog dialog = (RootDialog) ShadowDialog.getLatestDialog();
        dialog.leftButton.performClick();
        // The download finishes after the click returns, so the test polls until the dialog
        // dismisses itself before reading the started intent.
        waitFor(() -> !dialog.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(tool, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // The server maps no /missing.apk, so the download fails; that path must still dismiss the
        // dialog and show root_now_hint_failed.
        config.edit().putString("root_now_url", url(server, "/missing.apk")).commit();
        main.findViewById(R.id.menu_item_root_now).performClick();
        RootDialog failing = (RootDialog) ShadowDialog.getLatestDialog();
        failing.leftButton.performClick();
        waitFor(() -> !failing.isShowing());
        assertEquals(app.getString(R.string.root_now_hint_failed), ShadowToast.getTextOfLatestToast());
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }
}
