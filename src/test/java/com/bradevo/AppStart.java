/*
 * Runs the whole app once as a user would see it and records the result. start builds a temporary
 * store folder with four sample font APKs, their preview images and a tab-separated index.
 * FontStoreServer serves that folder, the app's remote config points at it, and a Wi-Fi connection
 * is faked. One downloaded font and a backup of the sandboxed system fonts are also seeded. start
 * then follows the launcher's intent into the main screen and clicks each tab, letting the loaders
 * finish with settle. It saves a PNG of the window and prints each list row's texts.
 */
package com.bradevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevo.collector.BackupFontCollector;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.entry.EntryBase;
import com.bradevo.stub.FontStoreServer;
import com.bradevo.ui.activity.IndexActivity;
import com.bradevo.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * The app's start (mvn test -Pstart): the launcher opens the main screen, as on a device, with the
 * font store stand-in serving sample fonts on loopback and a rooted shell stand-in. Each main tab
 * is saved as target/screens/tab-N.png and what it lists is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /**
     * Each row, joined with tabs, is one line of the store's index.txt. Its first field also names
     * the sample's .apk and .png files, and its second is the display name written into the APK
     * and drawn on the preview.
     */
    private static final String[][] SAMPLES = {
            {"sunny", "Sunny Brush", "11", "anna", "5"},
            {"quill", "Quill Pen", "12", "ben", "4"},
            {"garamond", "Old Garamond", "21", "chen", "5"},
            {"round", "Round Sans", "31", "dora", "3"},
    };

    /**
     * Tab buttons in pager order; the loop runs over the adapter's page count, so this array needs
     * at least that many entries.
     */
    private static final int[] TABS = {R.id.tab_btn_online, R.id.tab_btn_local, R.id.tab_btn_third, R.id.tab_btn_more};

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The native graphics runtime sets up its JNI constants once, on the first thread that
        // needs them, and aborts when two of the app's loader threads race to be first: a pixel
        // copy to a buffer sets them up here, before the app starts.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        File store = Files.createTempDirectory("store").toFile();
        StringBuilder index = new StringBuilder();
        for (String[] font : SAMPLES) {
            TestFonts.fontApk(store, font[0] + ".apk", font[1], null);
            ImageIO.write(preview(font[1]), "png", new File(store, font[0] + ".png"));
            index.append(String.join("\t", font)).append('\n');
        }
        Files.write(new File(store, "index.txt").toPath(), index.toString().getBytes("UTF-8"));
        FontStoreServer server = new FontStoreServer(store);
        server.start();
        // Stored under the key the app reads its online font base URL from, so the store list is
        // fetched from the loopback server.
        app.getSharedPreferences("remote_config", 0).edit().putString("online_font_base_url", server.url()).commit();
        // An active, connected Wi-Fi network, so code that asks ConnectivityManager sees a
        // connection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // A font already downloaded, and a backup of the (sandboxed) system fonts.
        TestFonts.fontApk(new File(LocalFontCollector.getLocalDir(app)), "sunny.apk", "Sunny Brush", null);
        TestFonts.systemFont("DroidSans.ttf", "english");
        TestFonts.systemFont("DroidSansFallback.ttf", "chinese");
        // Copies the sandboxed system fonts into the backup folder, giving the backup tab one set
        // to list.
        BackupFontCollector.backupFonts(app);

        IndexActivity launcher = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The intent the launcher started is replayed into MainActivity, so the main screen gets
        // whatever extras the launcher passes.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        File screens = new File(System.getProperty("screens.dir", "target/screens"));
        screens.mkdirs();
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            main.findViewById(TABS[tab]).performClick();
            settle();
            // The decor view is drawn into a bitmap of its own laid-out size, which captures the
            // whole window including the tab bar.
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(screens, "tab-" + tab + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Tab " + tab + " (" + png + "):");
            View page = pager.getAdapter() == null ? null
                    : ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            ListView list = page == null ? null : (ListView) page.findViewById(android.R.id.list);
            if (list != null) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Child i shows adapter position firstVisible plus i; reading the item there
                    // pairs each row's texts with its entry name.
                    Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                    String name = item instanceof EntryBase ? ((EntryBase) item).name + ": " : "";
                    System.out.println("  " + name + texts(list.getChildAt(i)));
                }
                if (list.getCount() == 0) System.out.println("  (empty)");
            } else if (page != null) {
                System.out.println("  " + texts(page));
            }
        }
        server.stop();
    }

    /** Lets the tab's loaders run and their results reach the screen. */
    private static void settle() throws InterruptedException {
        // 150 rounds of 20 ms give the worker threads about three seconds of real time. After each
        // sleep, idleFor runs the main looper's messages that fall due in the same span.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The texts a view shows, joined with " | ". */
    private static String texts(View view) {
        // Only visible views count; a hidden text view gives an empty string, which the caller
        // skips.
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        if (view instanceof ImageView) {
            // An image counts only once it holds a BitmapDrawable, so a loaded preview shows as
            // [image] and any other drawable gives nothing.
            return view.getVisibility() == View.VISIBLE && ((ImageView) view).getDrawable() instanceof BitmapDrawable ? "[image]" : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                // Empty results are dropped so separators never double up: children A, hidden, B
                // give "A | B".
                if (!text.isEmpty()) texts.append(texts.length() == 0 ? "" : " | ").append(text);
            }
        }
        return texts.toString();
    }

    /** A sample preview image: the font's name on white. */
    private static BufferedImage preview(String name) {
        BufferedImage image = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 120);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        // Baseline 75 on a 120-pixel-high image puts the 40-point text roughly in the middle.
        g.drawString(name, 20, 75);
        g.dispose();
        return image;
    }
}
