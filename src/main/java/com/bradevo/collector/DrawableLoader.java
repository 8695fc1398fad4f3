/*
 * Loads drawables by key on at most three background DrawableLoadThread workers and caches them.
 * On a miss, loadDrawable returns the placeholder, queues a request and starts a worker when fewer
 * than three exist. Workers pull keys through nextRequest and hand results to onDrawableLoaded,
 * which caches them and posts a message to each Handler. Workers leave through onThreadFinished.
 * Each request carries a list position, so nextRequest can pass over positions outside the range
 * given to setRange. The request, worker, cache and listener lists are each guarded by locking on
 * themselves.
 */
package com.bradevo.collector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bradevo.util.DrawableCache;
import com.bradevo.worker.DrawableLoadThread;

import java.util.ArrayList;

public final class DrawableLoader implements DrawableLoadThread.Callback {
    private Context context;

    ArrayList<LoaderListener> listeners;

    private final ArrayList<Request> requests;

    private final ArrayList<Worker> workers;

    private DrawableCache cache;

    private Drawable placeholder;

    /**
     * Together with rangeCount, bounds the positions nextRequest will serve.
     */
    private int rangeStart;

    private int rangeCount;

    public DrawableLoader(Context ctx) {
        this.listeners = new ArrayList<>();
        this.requests = new ArrayList<>();
        this.workers = new ArrayList<>();

        this.rangeStart = 0;
        // No request is filtered out until setRange is called.
        this.rangeCount = Integer.MAX_VALUE;

        this.context = ctx;
        this.cache = new DrawableCache();
        this.placeholder = null;
    }

    public final void addListener(Handler handler) {
        LoaderListener listener = new LoaderListener();
        listener.handler = handler;
        listener.what = 1;
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(Handler handler) {
        synchronized (this.listeners) {
            for (LoaderListener listener : this.listeners) {
                if (listener.handler == handler) {
                    this.listeners.remove(listener);
                    break;
                }
            }
        }
    }

    /**
     * nextRequest serves only indices from start up to, but not including, start + count.
     */
    public final void setRange(int start, int count) {
        this.rangeStart = start;
        this.rangeCount = count;
    }

    /**
     * Returns the placeholder, null as constructed, for a null key or a cache miss. The caller
     * learns through a listener message once the drawable is cached and can then call again.
     */
    public final Drawable loadDrawable(String key, int position) {
        Drawable result = this.placeholder;

        if (key == null) return result;
        synchronized (this.cache) {
            result = this.cache.get(key);
        }

        if (result == null) {
            result = this.placeholder;

            boolean isRequested = false;
            synchronized (this.workers) {
                for (Worker worker : this.workers) {
                    // A key a worker is loading, or one already queued, is not queued again, so
                    // each key has at most one pending request; the first position passed for it
                    // is the one kept.
                    if (worker.currentKey.equals(key)) {
                        isRequested = true;
                        break;
                    }
                }
            }

            if (!isRequested) {
                synchronized (this.requests) {
                    boolean inList = false;
                    for (Request request : this.requests) {
                        if (request.key.equals(key)) {
                            inList = true;
                            break;
                        }
                    }

                    if (!inList) {
                        this.requests.add(new Request(key, position));
                    }
                }
            }

            synchronized (this.workers) {
                // A worker is added on any miss while fewer than three exist, even if the key was
                // already pending. currentKey starts as "" so the equals check above never meets
                // null.
                if (this.workers.size() < 3) {
                    Worker worker = new Worker();
                    worker.loader = new DrawableLoadThread(this.context, this);
                    worker.currentKey = "";

                    this.workers.add(worker);

                    worker.loader.start();
                }
            }
        }

        return result;
    }

    @Override
    public final synchronized String nextRequest(DrawableLoadThread loader) {
        Request req = null;
        synchronized (this.requests) {
            while (this.requests.size() > 0) {
                req = this.requests.remove(0);

                if ((req.index >= this.rangeStart) &&
                        (req.index < this.rangeStart + this.rangeCount)) {
                    break;
                }
            }
        }

        if (req == null) {
            return null;
        }

        synchronized (this.workers) {
            for (Worker worker : this.workers) {
                if (worker.loader == loader) {
                    worker.currentKey = req.key;
                    break;
                }
            }
        }

        return req.key;
    }

    @Override
    public final void onDrawableLoaded(String key, Drawable icon) {
        synchronized (this.cache) {
            this.cache.put(key, icon);
        }

        synchronized (this.listeners) {
            for (LoaderListener listener : this.listeners) {
                listener.handler.sendMessage(listener.handler.obtainMessage(listener.what, 1,
                        0, 0));
            }
        }
    }

    @Override
    public final void onThreadFinished(DrawableLoadThread loader) {
        synchronized (this.workers) {
            for (Worker worker : this.workers) {
                if (worker.loader == loader) {
                    this.workers.remove(worker);
                    break;
                }
            }
        }
    }

    /**
     * index is the position passed to loadDrawable, which nextRequest checks against the range.
     */
    final class Request {
        String key;

        int index;

        public Request(String key, int index) {
            this.key = key;
            this.index = index;
        }
    }

    final class Worker {
        DrawableLoadThread loader;

        String currentKey;
    }

    public final class LoaderListener {
        Handler handler;

        int what;
    }
}
