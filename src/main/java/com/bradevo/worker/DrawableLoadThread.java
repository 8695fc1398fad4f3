/*
 * Serves image requests from a queue the callback owns. run pulls keys with nextRequest until it
 * gets null, and loadDrawable answers each one from the file cache, calling download only to fill
 * a missing file. Each decoded bitmap goes back through onDrawableLoaded. Several of these threads
 * can work for one callback at once; the cache files are the only state they share, and
 * onThreadFinished marks the end of every run.
 */
package com.bradevo.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bradevo.util.AppUtils;
import com.bradevo.util.NetUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads images for a DrawableLoader on its own thread. Each key is an http URL; its image is kept
 * in a file cache under appvendor/fonts/cache/images/ on external storage, named by
 * AppUtils.buildFileName, and fetched from the network only while that file is missing.
 */
public class DrawableLoadThread extends Thread {

    /**
     * Hands out the keys to load and receives the results, on this thread.
     */
    public interface Callback {
        /**
         * @return the next key to load, or null when no work is left
         */
        String nextRequest(DrawableLoadThread thread);

        void onDrawableLoaded(String key, Drawable drawable);

        void onThreadFinished(DrawableLoadThread thread);
    }

    private final Context context;

    private final Callback callback;

    public DrawableLoadThread(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String key;
            while ((key = this.callback.nextRequest(this)) != null) {
                // A key that fails is not reported: the loader asks for it again on the next
                // redraw instead of caching a missing image.
                Drawable drawable = loadDrawable(key);
                if (drawable != null) {
                    this.callback.onDrawableLoaded(key, drawable);
                }
            }
        } finally {
            // Reached even when a load throws, so the callback learns of every thread that stops.
            this.callback.onThreadFinished(this);
        }
    }

    private Drawable loadDrawable(String url) {
        File file = new File(Environment.getExternalStorageDirectory().getPath()
                + "/appvendor/fonts/cache/images/" + AppUtils.buildFileName(url));
        // A file already in the cache skips the network entirely; a failed download leaves no file
        // behind and gives null.
        if (!file.exists() && !download(url, file)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // Not an image: drop it, so the next request fetches it again.
            file.delete();
            return null;
        }
        // Passing the app's resources gives the drawable the screen's density instead of the
        // default one.
        return new BitmapDrawable(this.context.getResources(), bitmap);
    }

    /**
     * Writes the body of a 200 answer to a temporary file first, so a broken download never
     * looks like a cached image.
     */
    private boolean download(String url, File file) {
        File dir = file.getParentFile();
        // Without the cache folder nothing can be written, so no request is made.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The thread id in the temporary name keeps two threads fetching the same URL from writing
        // into one file; for example thread 12 writes NAME.12.part beside NAME.
        File part = new File(file.getPath() + "." + getId() + ".part");
        boolean done = false;
        HttpClient client = NetUtils.createHttpClient(this.context);
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The whole body is read into memory before anything touches the disk.
                byte[] data = EntityUtils.toByteArray(response.getEntity());
                FileOutputStream out = new FileOutputStream(part);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                done = part.renameTo(file);
            }
        } catch (Exception e) {
            // Network, HTTP and write errors all end as a plain false, which the caller treats
            // like a missing image.
            done = false;
        } finally {
            client.getConnectionManager().shutdown();
            // After a successful rename the temporary file no longer exists and this delete does
            // nothing; otherwise it removes a partial or unrenamed body.
            part.delete();
        }
        return done;
    }
}
