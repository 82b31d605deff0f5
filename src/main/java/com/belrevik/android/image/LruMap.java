/*
 * Map that, after each insertion, evicts the oldest-inserted entry once size exceeds 20; reads do
 * not reorder entries.
 */
package com.belrevik.android.image;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {
    private int maxSize = 20;

    public LruMap() {
        super(20);
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        return this.size() > this.maxSize;
    }
}
