/*
 * Holds one download's source, target, sizes, state and task id, plus the status text and
 * percentage shown in lists and notifications. The service updates the same object in place while
 * a run goes on.
 */
package com.bradevo.service;

import android.content.Context;

import com.bradevo.R;

/**
 * One download handled by {@link DownloadService} or {@link com.bradevo.download.Downloader}:
 * where it comes from, where it goes, how far it got and in which state it is.
 */
public class DownloadEntry {

    public String url;

    /**
     * the file the download ends in
     */
    public String filePath;

    public String fileName;

    /**
     * Expected bytes: set by the constructor, then replaced by the Downloader's reported total.
     * Zero or less means unknown.
     */
    public long totalSize;

    /**
     * Bytes on disk so far, including the part resumed from a .tmp file.
     */
    public long downloadedSize;

    /**
     * 0 none, 1 waiting, 2 connecting, 3 downloading, 4 done, 5 paused, 6 failed, 7 canceling
     */
    public int state;

    /**
     * the task id that {@link IDownloadService#start} gave the current run
     */
    public int task;

    public DownloadEntry() {
    }

    public DownloadEntry(String url, String filePath, long size, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.totalSize = size;
        this.fileName = fileName;
    }

    /**
     * Back to "not downloaded".
     */
    public void reset() {
        // url, filePath, fileName and task stay, so the same object can be started again.
        state = 0;
        downloadedSize = 0;
    }

    public String getStatusText(Context context) {
        switch (state) {
            case 1:
                return context.getString(R.string.download_service_state_waiting);
            case 2:
                return context.getString(R.string.download_service_state_connecting);
            case 3:
                // Only downloading shows a number, e.g. 37%.
                return getProgress() + "%";
            case 4:
                return context.getString(R.string.download_service_state_success);
            case 5:
                return context.getString(R.string.download_service_state_paused);
            case 6:
                return context.getString(R.string.download_service_state_failed);
            case 7:
                return context.getString(R.string.download_service_state_canceling);
            default:
                // State 0 and any unknown state show empty text.
                return "";
        }
    }

    /**
     * Percent downloaded, 0 while the size is unknown.
     */
    public int getProgress() {
        if (totalSize <= 0) return 0;

        // Multiplies before dividing to keep integer precision: 1500 of 4000 gives 150000 / 4000 =
        // 37. It is capped at 100 when more was downloaded than expected.
        return (int) Math.min(100, downloadedSize * 100 / totalSize);
    }
}
