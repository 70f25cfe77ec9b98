package com.lorrefen.util.cache;

import android.content.Context;
import android.support.v4.util.LruCache;

/**
 * Size-bounded LRU whose units are whatever sizeOf returns; subclasses define that unit.
 */
public abstract class MemoryCache {
    private LruCache<String, Object> mMemoryCache;

    public MemoryCache(Context context, int memCacheSize) {

        // The requested size is capped at half the memory class; for example 64 MB gives a cap of
        // 33,554,432.
        int maxMemCacheSize = (1024 * 1024 * Utils.getMemoryClass(context) / 2); // 取系统分配的内存的一半作为内存缓存的最大值
        if (memCacheSize > maxMemCacheSize) {
            memCacheSize = maxMemCacheSize;
        }

        mMemoryCache = new LruCache<String, Object>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Object obj) {
                // Routes entry sizing to the subclass, so the budget and sizes share a unit.
                return MemoryCache.this.sizeOf(obj);
            }
        };
    }

    /**
     * Adds an object to the memory cache if the key is not cached yet.
     */
    public void put(String key, Object val) {
        // 添加到内存缓存
        if (mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, val);
        }
    }

    /**
     * The actual size of the entry
     *
     * @param object the object to calculate the memory size
     * @return the number of bytes
     */
    protected abstract int sizeOf(Object object);

    /**
     * Returns the cached object for the key, or null.
     */
    public Object get(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Clears the memory cache.
     */

    public void clear() {
        mMemoryCache.evictAll();
    }
}
