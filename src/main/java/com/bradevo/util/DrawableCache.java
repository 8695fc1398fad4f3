/*
 * Memory-sensitive cache from string keys to drawables. Each value is held only through a soft
 * reference registered with one shared queue, so the collector may reclaim drawables under memory
 * pressure, and get removes the map entries of reclaimed drawables before each lookup.
 */
package com.bradevo.util;

import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class DrawableCache {
	private HashMap<String, SoftDrawableRef> cacheMap = new HashMap<String, SoftDrawableRef>();
	private ReferenceQueue<Drawable> refQueue = new ReferenceQueue<Drawable>();

	/**
	 * Replaces any earlier entry for the key and returns the same drawable, so a caller can cache
	 * and use it in one expression.
	 */
	public final Drawable put(String key, Drawable drawable) {
		SoftDrawableRef ref = new SoftDrawableRef(key, drawable, refQueue);
		cacheMap.put(key, ref);
		return drawable;
	}

	public final Drawable get(String key) {
		SoftDrawableRef ref;
		// Drop entries whose drawables have been collected
		while (true) {
			ref = (SoftDrawableRef) refQueue
					.poll();
			if (ref != null) {
				// Only the collected reference goes; a newer drawable put under its key stays.
				if (cacheMap.get(ref.key) == ref) cacheMap.remove(ref.key);
			} else {
				break;
			}
		}
		Drawable drawable = null;
		// Can still yield null when the drawable was reclaimed but its reference is not yet
		// queued.
		if (cacheMap.containsKey(key)) {
			ref = cacheMap.get(key);
			drawable = ref.get();
		}
		return drawable;
	}

	private final class SoftDrawableRef extends SoftReference<Drawable> {

		public String key = null;

		public SoftDrawableRef(String key, Drawable drawable,
				ReferenceQueue<Drawable> queue) {
			super(drawable, queue);
			this.key = key;
		}

	}
}
