/*
 * Fetches one DownloadEntry's url into its file on a thread named after the task id, resuming from
 * a leftover .tmp file. start runs download, which reports to the DownloadListener in order:
 * onConnecting, onStart once the response is accepted, onProgress after each buffer, and exactly
 * one onFinish with the end code. isCancelled is asked before connecting and before each buffer is
 * written, so a cancel takes effect at the next read. Every exit path, including a failed response
 * or an IOException, returns a code to onFinish.
 */
package com.bradevo.download;

import android.content.Context;

import com.bradevo.service.DownloadEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an entry's url to its filePath on a thread of its own. The bytes go to filePath +
 * ".tmp", which is renamed to filePath when complete, so filePath only ever holds a whole file;
 * a later run continues the ".tmp" file with an HTTP Range request.
 */
public final class Downloader {

    /**
     * Told of the download from the downloading thread; id is the entry's task when the
     * Downloader was made.
     */
    public interface DownloadListener {

        boolean isCancelled(int id);

        void onConnecting(int id);

        void onStart(int id);

        void onProgress(int id, long written, long total);

        /**
         * @param state 0 done, 2 cancelled, 1 failed
         */
        void onFinish(int id, int state);
    }

    private final DownloadEntry entry;

    private final DownloadListener listener;

    private final int id;

    public Downloader(Context context, DownloadEntry entry, DownloadListener listener) {
        this.entry = entry;
        this.listener = listener;
        // Fixed at construction. A later restart of the same entry gets a new task, so the
        // listener can tell this run's reports from a newer run's.
        this.id = entry.task;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(id, download());
            }
        }, "Downloader-" + id).start();
    }

    private int download() {
        if (listener.isCancelled(id)) return 2;

        listener.onConnecting(id);

        final File file = new File(entry.filePath);
        final File temp = new File(entry.filePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            // Length is 0 when no .tmp exists, so a fresh download sends no Range header.
            long offset = temp.length();
            conn = (HttpURLConnection) new URL(entry.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // the whole file again
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // 416 means the requested range lies beyond the server's file.
                if (code == 416) {
                    // the partial file does not fit the server's: start afresh next time
                    temp.delete();
                }
                return 1;
            }

            long length = conn.getContentLengthLong();
            // With a known length, the total is offset plus the rest: 4000 bytes on disk and a 206
            // of 6000 give 10000. Without one, the entry's expected size is used.
            long total = length >= 0 ? offset + length : entry.totalSize;

            listener.onStart(id);

            long written = offset;
            InputStream in = conn.getInputStream();
            // Appends only when resuming after a 206. After a 200, offset was reset to 0, so the
            // .tmp is overwritten from its start.
            OutputStream out = new FileOutputStream(temp, offset > 0);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (listener.isCancelled(id)) return 2;

                    out.write(buffer, 0, count);
                    written += count;
                    // The total passed never falls below written, so the reported progress stays
                    // at or under 100 percent when the expected size was too small.
                    listener.onProgress(id, written, Math.max(total, written));
                }
            } finally {
                out.close();
                in.close();
            }

            // A body shorter than announced is a failure; the .tmp stays, so a later run resumes
            // from its length.
            if (length >= 0 && written != total) return 1;

            // Any earlier file at filePath is removed before the rename moves the finished one
            // into place.
            file.delete();
            return temp.renameTo(file) ? 0 : 1;
        } catch (IOException e) {
            // An IOException after a cancel counts as cancelled, any other as failed.
            return listener.isCancelled(id) ? 2 : 1;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
