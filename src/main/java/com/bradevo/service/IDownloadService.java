/*
 * Declares the calls a client makes on the download service for one DownloadEntry: registering a
 * callback and reading back the service's entry, starting, pausing and removing the download, and
 * setting its notification and end-of-download broadcast. Stub is the base the service extends,
 * and asInterface turns the binder a client receives back into this interface. Because the lookup
 * goes only through queryLocalInterface, it answers the object itself within the process and null
 * for any binder with no local interface under DESCRIPTOR.
 */
package com.bradevo.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface {@link DownloadService} hands to its clients, in AIDL style. The service runs in
 * the app's process, so the binder is the service's own local object.
 */
public interface IDownloadService extends IInterface {

    /**
     * Registers the callback for the entry's file and answers the service's own entry for that
     * file, or null when the service knows nothing of it.
     */
    DownloadEntry refresh(DownloadEntry entry, DownloadCallback callback) throws RemoteException;

    void unregisterCallback(DownloadEntry entry, DownloadCallback callback) throws RemoteException;

    /**
     * Starts the download, or continues a paused or failed one; answers the task id.
     */
    int start(DownloadEntry entry, DownloadCallback callback) throws RemoteException;

    void pause(DownloadEntry entry) throws RemoteException;

    /**
     * Cancels the download and deletes its file. Answers -1 when it is removed at once, 0 when a
     * running download is being cancelled and the callbacks will report its end.
     */
    int remove(DownloadEntry entry) throws RemoteException;

    /**
     * Shows (or, with show false, hides) the entry's progress notification under the title,
     * opening the intent when clicked.
     */
    void showNotification(DownloadEntry entry, boolean show, String title, PendingIntent intent) throws RemoteException;

    /**
     * Names the broadcast action sent when the entry's download ends.
     */
    void notifyChanged(DownloadEntry entry, String action) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        /**
         * The key that attachInterface registers and asInterface looks up; both must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.bradevo.service.IDownloadService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it answers itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) return null;

            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A local object that does not implement this interface also gives null.
            return local instanceof IDownloadService ? (IDownloadService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
