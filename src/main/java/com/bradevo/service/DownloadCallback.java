/*
 * Callback interface a DownloadService client implements. DownloadCallbackStub makes an
 * implementation its own Binder, so the service in the same process can hold it as an IInterface.
 */
package com.bradevo.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What {@link DownloadService} tells a client about a download, in AIDL style. Calls come from
 * the service's threads, not the main thread.
 */
public interface DownloadCallback extends IInterface {

    void onStarted(DownloadEntry entry) throws RemoteException;

    /**
     * The entry changed state or progress; error is the downloader's end code when a run stopped
     * without finishing (2 paused, other failed), else 0.
     */
    void onProgress(DownloadEntry entry, int error) throws RemoteException;

    /**
     * The file is downloaded, or the download was removed.
     */
    void onFinished(DownloadEntry entry) throws RemoteException;

    /**
     * Subclasses supply the three callbacks; asBinder returns the stub itself, so the callback
     * object and its binder are one.
     */
    abstract class DownloadCallbackStub extends Binder implements DownloadCallback {

        public DownloadCallbackStub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
