/*
 * Synchronized URI-to-bitmap cache that holds each bitmap through a SoftReference inside an
 * LruMap. The garbage collector can therefore reclaim images, and at most 20 stay referenced. Hit
 * and miss counts feed toString.
 */
package com.belrevik.android.image;

import android.graphics.Bitmap;
import android.net.Uri;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryCache {
    private static final HashMap registry = new HashMap();

    private int misses;
    private int hits;
    private final LruMap lruMap;

    public MemoryCache() {
        this.misses = 0;
        this.hits = 0;
        this.lruMap = new LruMap();
    }

    public final synchronized Bitmap get(Uri uri) {
        Bitmap bitmap = null;
        SoftReference softRef = (SoftReference) lruMap.get(uri);
        if (softRef != null) {
            bitmap = (Bitmap)softRef.get();
            // A cleared reference counts as a miss, and its entry is removed.
            if (bitmap == null) {
                lruMap.remove(uri);
            }
        }
        if (bitmap != null) {
            hits++;
        } else {
            misses++;
        }
        return bitmap;
    }

    @Override
    public final String toString() {
        return String.format("Size: %d  Hits:%d  Misses:%d", lruMap.size(), hits, misses);
    }

    /**
     * A repeated URI replaces the earlier reference.
     */
    public final synchronized void put(Uri uri, Bitmap bitmap) {
            lruMap.put(uri, new SoftReference(bitmap));
    }
}
