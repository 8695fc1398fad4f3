/*
 * Robolectric tests of the online tab against a FontStoreServer that serves a temporary folder of
 * fake fonts. Each test fills the folder with addFonts, launches the main screen, reaches the
 * tab's fragment by reflection, and starts the server only at the point where the remote config
 * should lead to it. The shadow ConnectivityManager decides whether the tab sees a network. Paging
 * is driven by selecting the last row, and the fragment's emptyView and loader flags tell the
 * no-network, failed, empty and finished states apart.
 */
package com.bradevo.ui.fontlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradevo.R;
import com.bradevo.entry.DownloadRecord;
import com.bradevo.stub.FontStoreServer;
import com.bradevo.ui.activity.MainActivity;
import com.bradevo.ui.activity.MainActivityTest;
import com.bradevo.ui.activity.OnlineFontPreviewActivity;
import com.bradevo.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OnlineFontFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * folder is a new temp directory for each test, and server stays null until startServer runs;
     * tearDown relies on that null.
     */
    private File folder;
    private FontStoreServer server;

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("store").toFile();
        setNetwork(true);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Turning the network off clears only the active network and leaves the Wi-Fi info registered,
     * so the tab sees no active connection.
     */
    private void setNetwork(boolean on) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /**
     * The store's folder: fonts f00.. named "Font " + i * 37 % 100, the later the newer, the first
     * inBrush of them in category 11 ("Brush"), the others in 21.
     */
    private void addFonts(int count, int inBrush) throws Exception {
        StringBuilder index = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String stem = String.format("f%02d", i);
            File apk = new File(folder, stem + ".apk");
            // Files are 1000 + i bytes, and each is one second newer than the last: f00 at
            // 1,500,000,000,000 ms and f24 at 1,500,000,024,000 ms.
            Files.write(apk.toPath(), new byte[1000 + i]);
            apk.setLastModified(1500000000000L + i * 1000L);
            // Every thumbnail is a blank 480 by 120 PNG next to its APK.
            ImageIO.write(new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB), "png", new File(folder, stem + ".png"));
            // Writes one tab-separated line per font: stem, name, category, user and i % 7.
            // Because 37 and 100 share no factor, names stay distinct for up to 100 fonts; for i =
            // 3, 3 * 37 % 100 gives Font 11.
            index.append(String.format("%s\tFont %02d\t%d\tuser%d\t%d\n", stem, i * 37 % 100, i < inBrush ? 11 : 21, i, i % 7));
        }
        Files.write(new File(folder, "index.txt").toPath(), index.toString().getBytes());
    }

    private void startServer() throws Exception {
        server = new FontStoreServer(folder);
        server.start();
        // The base URL is saved only after the server starts, so requests the tab made earlier
        // meet no server.
        app.getSharedPreferences("remote_config", 0).edit().putString("online_font_base_url", server.url()).commit();
    }

    /** The main screen as the launcher opens it (its online tab first meets a closed port). */
    private static OnlineFontFragment launchOnlineTab() {
        MainActivity main = MainActivityTest.launch().get();
        // The signature check has finished it; the dialogs show only on a live screen.
        shadowOf(main).resetIsFinishing();
        // Reads the private tabs list and the first tab's fragment field by reflection; index 0 is
        // taken as the online tab.
        List<?> tabs = ReflectionHelpers.getField(main, "tabs");
        return ReflectionHelpers.getField(tabs.get(0), "fragment");
    }

    private static ListView list(OnlineFontFragment tab) {
        return (ListView) tab.getView().findViewById(android.R.id.list);
    }

    private static String name(ListView list, int position) {
        return ((DownloadRecord) list.getAdapter().getItem(position)).name;
    }

    private static View actionItem(OnlineFontFragment tab, int index) {
        return ((ViewGroup) tab.getView().findViewById(R.id.action_container)).getChildAt(index);
    }

    @Test
    public void onlineTabListsPagesSortsAndRetries() throws Exception {
        addFonts(25, 23);
        // The screen is used by touch, as on a phone.
        new Instrumentation().setInTouchMode(true);
        OnlineFontFragment tab = launchOnlineTab();
        ListView list = list(tab);

        // The store is not reachable yet: the no-network panel; its tap retries.
        MainActivityTest.waitFor(() -> tab.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        startServer();
        tab.emptyView.performClick();
        // 20 rows is one full page.
        MainActivityTest.waitFor(() -> list.getCount() == 20);
        assertEquals(View.GONE, tab.emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // All fonts, newest first, 20 a page; the next page comes at the end of the list.
        assertEquals("Font 88", name(list, 0));
        // Selecting the last of the 20 rows asks for page two, which holds the other 5.
        list.setSelection(19);
        MainActivityTest.waitFor(() -> list.getCount() == 25);

        // Category "Brush" (under "Handwriting"): 23 fonts, in two pages.
        actionItem(tab, 0).performClick();
        ExpandableListView categories = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.category_list);
        // The two clicks use flat positions 1 and then 2 in the category list, so a change in the
        // dialog's row order changes what they pick.
        categories.performItemClick(null, 1, 0);
        categories.performItemClick(null, 2, 0);
        MainActivityTest.waitFor(() -> list.getCount() == 20);
        // Brush holds f00 to f22, and the newest, f22, is named 22 * 37 % 100, which gives Font
        // 14.
        assertEquals("Font 14", name(list, 0));
        list.setSelection(19);
        MainActivityTest.waitFor(() -> list.getCount() == 23);

        // Sort by name: the store answers again from page one.
        actionItem(tab, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_sort_by_name).performClick();
        // By name, Font 00 (f00) comes first, and a count of 20 shows that paging restarted at
        // page one.
        MainActivityTest.waitFor(() -> list.getCount() == 20 && name(list, 0).equals("Font 00"));

        // The search box asks the store for the names that hold the words.
        actionItem(tab, 1).performClick();
        ((EditText) tab.getView().findViewById(R.id.filter_edit_text)).setText("Font 0");
        // Among these names only Font 00, Font 03 (f19) and Font 07 (f11) start with Font 0, so
        // there are three rows, ending with Font 07.
        MainActivityTest.waitFor(() -> list.getCount() == 3 && name(list, 2).equals("Font 07"));

        // The rows show the store's thumbnails, kept in the image cache.
        list.setSelection(0);
        // Waits until the list has laid out rows from the top, so that row 0 is a real child view.
        MainActivityTest.waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        MainActivityTest.waitFor(() -> ((ImageView) row.findViewById(R.id.entry_preview)).getVisibility() == View.VISIBLE);
        DownloadRecord first = (DownloadRecord) list.getAdapter().getItem(0);
        // The cached thumbnail sits under appvendor/fonts/cache/images on external storage, named
        // by AppUtils.buildFileName of the record's signature.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "appvendor/fonts/cache/images/"
                + AppUtils.buildFileName(first.signature)).exists());

        // A row opens the preview with the record.
        list.performItemClick(row, 0, 0);
        Intent preview = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(OnlineFontPreviewActivity.class.getName(), preview.getComponent().getClassName());
        byte[] data = preview.getByteArrayExtra("extra_font_data");
        // The extra holds the record marshalled by Parcel; the data position must go back to 0
        // after unmarshall before readFromParcel can read from the start.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        DownloadRecord opened = new DownloadRecord();
        opened.readFromParcel(parcel);
        assertEquals(first.name, opened.name);
        assertEquals(first.url, opened.url);

        // A category without fonts: the list empties, with no no-network panel.
        actionItem(tab, 0).performClick();
        categories = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.category_list);
        categories.performItemClick(null, 1, 0);
        // Flat position 3 picks a category with no fonts, since the index uses only categories 11
        // and 21.
        categories.performItemClick(null, 3, 0);
        // Waiting for the loader to stop as well makes sure the answer has landed. An empty answer
        // keeps the list visible and the panel hidden, unlike a missing network.
        MainActivityTest.waitFor(() -> list.getCount() == 0 && !tab.loader.loading);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tab.emptyView.getVisibility());
    }

    @Test
    public void noNetworkShowsThePanelAndPagingStopsAtAShortPageOrRetriesAFailedOne() throws Exception {
        // 45 fonts, none in Brush, make pages of 20, 20 and 5.
        addFonts(45, 0);
        setNetwork(false);
        OnlineFontFragment tab = launchOnlineTab();
        ListView list = list(tab);
        // The server is up before the tab's first request, so only the switched-off network keeps
        // the panel showing.
        startServer();

        // No network: the panel again, although the store is up.
        MainActivityTest.waitFor(() -> tab.emptyView.getVisibility() == View.VISIBLE);
        tab.emptyView.performClick();
        // A tap while offline finishes without loading anything, and the panel stays.
        MainActivityTest.waitFor(() -> tab.emptyView.getVisibility() == View.VISIBLE && !tab.loader.loading);
        setNetwork(true);
        tab.emptyView.performClick();
        MainActivityTest.waitFor(() -> list.getCount() == 20);

        // A later page that fails keeps the list; the next scroll asks again.
        server.stop();
        // With the server stopped, the request for page two fails: loader.failed is set and the
        // first 20 rows stay.
        list.setSelection(19);
        MainActivityTest.waitFor(() -> tab.loader.failed);
        assertEquals(20, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tab.emptyView.getVisibility());
        startServer();
        // Scrolling away and back to row 19 is what asks again, and the restarted server answers
        // page two.
        list.setSelection(0);
        list.setSelection(19);
        MainActivityTest.waitFor(() -> list.getCount() == 40);

        // The third page holds 5: the last one, so no more requests.
        list.setSelection(39);
        MainActivityTest.waitFor(() -> list.getCount() == 45);
        // With the server stopped, any request for a fourth page would fail. failed staying false
        // proves none was sent after the short third page, and nextPage is 4 after three pages.
        server.stop();
        list.setSelection(44);
        MainActivityTest.waitFor(() -> list.getLastVisiblePosition() == 44 && !tab.loader.loading);
        assertFalse(tab.loader.failed);
        assertEquals(4, tab.loader.nextPage);
        // Cleared so tearDown does not stop the already stopped server again.
        server = null;
    }
}
