/*
 * In-memory LRU cache of CacheableResource entries, sized in kilobytes through
 * android.util.LruCache.
 */
package com.cs.imageloader.cache;

import android.util.LruCache;

public class MemoryCache {

    private final LruCache<String, CacheableResource> cache;

    public MemoryCache(long maxSizeBytes) {
        // Capacity and entry sizes both use KiB units. For example, 32 MiB gives a capacity of
        // 32768, and a 480000-byte bitmap counts as 468. Entries under 1024 bytes count as 0.
        int maxSizeKB = (int) (maxSizeBytes / 1024);
        cache = new LruCache<String, CacheableResource>(maxSizeKB) {
            @Override
            protected int sizeOf(String key, CacheableResource value) {
                return value.getByteSize() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CacheableResource oldValue, CacheableResource newValue) {
            }
        };
    }

    public CacheableResource get(String cacheKey) {
        return cache.get(cacheKey);
    }

    public void put(String cacheKey, CacheableResource resource) {
        // Zero-sized resources, such as recycled bitmaps, are never stored.
        if (cacheKey == null || resource == null || resource.getByteSize() <= 0) {
            return;
        }
        cache.put(cacheKey, resource);
    }

    public void remove(String cacheKey) {
        cache.remove(cacheKey);
    }

    public void clear() {
        cache.evictAll();
    }
}
