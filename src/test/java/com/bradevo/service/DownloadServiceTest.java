/*
 * Exercises the download entry's status text and progress arithmetic, then the download service
 * against a loopback HTTP server. The first test sets the state field to each index and checks the
 * string or percentage it maps to. The second binds the service through its Binder stub, starts
 * downloads and polls the entry's state until it reaches the failed or finished value. The server,
 * URL and polling helpers come from the online preview test, so the server is stopped at the end
 * to free its port.
 */
package com.bradevo.service;

import static com.bradevo.ui.activity.OnlineFontPreviewActivityTest.serve;
import static com.bradevo.ui.activity.OnlineFontPreviewActivityTest.url;
import static com.bradevo.ui.activity.OnlineFontPreviewActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.bradevo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void statusTextAndProgressFollowTheState() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadEntry entry = new DownloadEntry("u", "/f.apk", 200, "f");
        // Indexed by state. A zero marks a state with no fixed string: state 0 is skipped, and
        // state 3 is checked below as a percentage.
        int[] texts = {0, R.string.download_service_state_waiting, R.string.download_service_state_connecting, 0,
                R.string.download_service_state_success, R.string.download_service_state_paused,
                R.string.download_service_state_failed, R.string.download_service_state_canceling};
        for (int state = 0; state < texts.length; state++) {
            entry.state = state;
            if (texts[state] != 0) assertEquals(context.getString(texts[state]), entry.getStatusText(context));
        }
        // In state 3 the text is the progress percentage: 50 of 200 bytes traces to 25%.
        entry.state = 3;
        entry.downloadedSize = 50;
        assertEquals("25%", entry.getStatusText(context));
        // A downloaded size past the total is capped, so 300 of 200 still reports 100.
        entry.downloadedSize = 300;
        assertEquals(100, entry.getProgress());
        // A zero total gives 0 rather than dividing by zero.
        entry.totalSize = 0;
        assertEquals(0, entry.getProgress());
    }

    private static IDownloadService bind() {
        // Builds and creates a new service on every call and wraps its binder in the interface
        // proxy, as a binding client would.
        return IDownloadService.Stub.asInterface(
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
    }

    @Test
    public void failedRequestFailsAndAWholeAnswerReplacesThePartialFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] body = "whole file".getBytes("UTF-8");
        HttpServer server = serve(Map.of("/whole.bin", body), null);
        // The callbacks are empty because the test watches the entry's own fields instead.
        DownloadCallback callback = new DownloadCallback.DownloadCallbackStub() {
            public void onStarted(DownloadEntry entry) {}
            public void onProgress(DownloadEntry entry, int error) {}
            public void onFinished(DownloadEntry entry) {}
        };
        IDownloadService service = bind();
        String dir = context.getFilesDir() + "/";

        // The server has no such path and answers 404, so the declared size of 10 never arrives.
        DownloadEntry failed = new DownloadEntry(url(server, "/missing.apk"), dir + "a.apk", 10, "a");
        service.start(failed, callback);
        // State 6 is the index whose text is the failed string, and a failed download must leave
        // no file at the target path.
        waitFor(() -> failed.state == 6);
        assertEquals(context.getString(R.string.download_service_state_failed), failed.getStatusText(context));
        assertFalse(new File(failed.filePath).exists());

        // a server that answers a resume with the whole file
        Files.write(new File(dir + "b.bin.tmp").toPath(), "stale".getBytes("UTF-8"));
        // Since the server ignores Range for non-.apk paths, a resume is answered with a 200 and
        // the whole body. The result must equal that body, not the leftover bytes followed by it.
        // A total of 0 means the size comes from the response, yet progress must still reach 100.
        DownloadEntry entry = new DownloadEntry(url(server, "/whole.bin"), dir + "b.bin", 0, "b");
        service.start(entry, callback);
        waitFor(() -> entry.state == 4);
        assertArrayEquals(body, Files.readAllBytes(new File(entry.filePath).toPath()));
        assertEquals(100, entry.getProgress());

        // a later service finds the file done
        DownloadEntry again = new DownloadEntry(entry.url, entry.filePath, 0, "b");
        // A second, separate service instance refreshes an entry that was never started and must
        // report state 4, the finished value.
        assertEquals(4, bind().refresh(again, callback).state);
        // Stopping with no delay frees the loopback port at once.
        server.stop(0);
    }
}
