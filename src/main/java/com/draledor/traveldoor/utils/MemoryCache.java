package com.draledor.traveldoor.utils;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by URL, kept within a quarter of the heap; the least recently used go first. Safe to use
 * from the loader threads.
 */
public class MemoryCache {

    private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private long size = 0;
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public synchronized Bitmap get(String id) {
        return cache.get(id);
    }

    /**
     * A null bitmap (a failed load) is not kept, so the next request tries again.
     */
    public synchronized void put(String id, Bitmap bitmap) {
        if (bitmap == null)
            return;
        Bitmap old = cache.put(id, bitmap);
        if (old != null)
            size -= old.getByteCount();
        size += bitmap.getByteCount();
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        while (size > limit && it.hasNext()) {
            size -= it.next().getValue().getByteCount();
            it.remove();
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }
}
