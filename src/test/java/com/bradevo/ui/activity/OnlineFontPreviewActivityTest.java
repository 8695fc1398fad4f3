/*
 * Supplies the loopback HTTP server, URL builder and polling helper used by the download tests,
 * and drives the online font preview through a full download cycle. A semaphore gate holds the
 * served .apk at its midpoint, so the test can act while a download sits at exactly 50%. While it
 * waits there, the test cancels it, then pauses and resumes it with a Range request, then opens
 * the finished file. The preview uses a real DownloadService bound through Robolectric. A second,
 * failing font checks that each notification carries its own record.
 */
package com.bradevo.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevo.R;
import com.bradevo.collector.LocalFontCollector;
import com.bradevo.entry.DownloadRecord;
import com.bradevo.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OnlineFontPreviewActivityTest {

    /**
     * Serves the files on loopback (others: 404); Range is honoured for .apk files only. With a
     * gate, an .apk asked for from its start comes as its first half, then the rest once the gate
     * gives a permit.
     */
    public static HttpServer serve(Map<String, byte[]> files, Semaphore gate) throws Exception {
        // Port 0 lets the system choose a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try (OutputStream out = ex.getResponseBody()) {
                String path = ex.getRequestURI().getPath();
                byte[] body = files.get(path);
                // Unknown paths get a 404 with no body, signalled by length -1.
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String range = path.endsWith(".apk") ? ex.getRequestHeaders().getFirst("Range") : null;
                // Only the digits are kept, so "bytes=10000-" gives a start offset of 10000.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Declares only the remaining length, so a resumed request gets a 206 for its
                // tail.
                ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                // Only a gated .apk request from the start is cut at half. 20000 bytes give 10000
                // before the wait, which is why the preview shows 50%.
                int half = gate != null && range == null && path.endsWith(".apk") ? body.length / 2 : body.length;
                out.write(body, from, half - from);
                out.flush();
                // Each permit releases the rest of one held response. A request with a Range is
                // never held.
                if (half < body.length) {
                    gate.acquire();
                    out.write(body, half, body.length - half);
                }
            } catch (Exception ignored) {
            }
        });
        // A thread pool lets a held response wait on the gate without blocking other requests,
        // such as the preview image.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Drains the main looper until the condition holds or five seconds pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void previewDownloadsPausesResumesRemovesAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String dir = LocalFontCollector.getLocalDir(app);
        new File(dir).mkdirs();
        // Registers 1000 free blocks for the download directory, so a free-space check finds room.
        ShadowStatFs.registerStats(new File(dir), 1000, 1000, 1000);

        byte[] apk = new byte[20000];
        // Each byte is its index truncated to a byte, so a file assembled in the wrong order would
        // not match.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the preview image decodes and the wait for a drawable can end.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        Semaphore gate = new Semaphore(0);
        HttpServer server = serve(Map.of("/f.apk", apk, "/p.png", png.toByteArray()), gate);

        DownloadRecord record = new DownloadRecord();
        record.name = "Sample";
        record.size = apk.length;
        record.url = url(server, "/f.apk");
        record.fileName = "sample";
        record.sourceUrl = url(server, "/p.png");
        // The record travels in the intent as marshalled parcel bytes.
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel);
        Intent intent = new Intent(app, OnlineFontPreviewActivity.class).putExtra("extra_font_data", parcel.marshall());

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Binding to DownloadService returns this instance's binder, so the activity and the test
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        OnlineFontPreviewActivity activity = Robolectric.buildActivity(OnlineFontPreviewActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.font_preview);
        Button middle = activity.findViewById(R.id.btn_middle);
        View left = activity.findViewById(R.id.btn_left);
        View right = activity.findViewById(R.id.btn_right);
        TextView percent = activity.findViewById(R.id.text_percent);
        waitFor(() -> preview.getDrawable() != null);
        assertEquals(app.getString(R.string.common_downlaod), middle.getText().toString());

        // download, then remove while running
        middle.performClick();
        // 50% means the first half has arrived and the response is held at the gate.
        waitFor(() -> "50%".equals(percent.getText().toString()));
        assertEquals(R.drawable.ic_action_pause, left.getTag());
        assertEquals(View.INVISIBLE, middle.getVisibility());
        // Remove while running shows the canceling text. Releasing the gate lets the held response
        // end, after which the download button returns and no .tmp file is left.
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.download_service_state_canceling), percent.getText().toString());
        gate.release();
        waitFor(() -> middle.getVisibility() == View.VISIBLE);
        File file = new File(dir + "sample.apk");
        assertFalse(new File(file + ".tmp").exists());

        // download, pause, resume from where it stopped
        middle.performClick();
        waitFor(() -> "50%".equals(percent.getText().toString()));
        // Pause shows the paused text and turns the button to play. The gate is released for the
        // held response, and the resume then fetches the rest with a Range, which is served
        // without holding.
        left.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.download_service_state_paused), percent.getText().toString());
        assertEquals(R.drawable.ic_action_play, left.getTag());
        gate.release();
        left.performClick();
        // Finished when the middle button offers "open". The file must match byte for byte, the
        // collector's change broadcast must have been sent, and a notification must carry the
        // record's name as its title.
        waitFor(() -> app.getString(R.string.common_open).equals(middle.getText().toString()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.bradevo.collector.LocalFontCollector.ACTION_ENTRY_CHANGED".equals(i.getAction())));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Sample", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        middle.performClick();
        // Open starts the local preview with the downloaded file's path.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalFontPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getPath(), open.getStringExtra("extra_font_data"));

        // A second font, whose download fails: each notification opens its own font.
        record.name = "Second";
        // The same record is reused with a path the server answers with 404.
        record.url = url(server, "/missing.apk");
        record.fileName = "second";
        Parcel second = Parcel.obtain();
        record.writeToParcel(second);
        intent = new Intent(app, OnlineFontPreviewActivity.class).putExtra("extra_font_data", second.marshall());
        Robolectric.buildActivity(OnlineFontPreviewActivity.class, intent).setup().get()
                .findViewById(R.id.btn_middle).performClick();
        // There is one notification per font. Each content intent's extra is unmarshalled back
        // into a record whose name must match that notification's title.
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            byte[] data = shadowOf(notification.contentIntent).getSavedIntent().getByteArrayExtra("extra_font_data");
            Parcel opened = Parcel.obtain();
            opened.unmarshall(data, 0, data.length);
            // Rewinds before reading, since unmarshall leaves the position at the end of the data.
            opened.setDataPosition(0);
            DownloadRecord font = new DownloadRecord();
            font.readFromParcel(opened);
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE), font.name);
        }
        // Stops the server with no delay, freeing its port.
        server.stop(0);
    }
}
