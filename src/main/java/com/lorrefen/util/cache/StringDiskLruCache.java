/*
 * Stores values as text in a disk LRU cache under the "strings" subdirectory, with one shared
 * instance per process. getInstance builds or reopens that instance. get returns value 0 of the
 * entry as a string, and put writes String.valueOf of any object there, committing and flushing on
 * each write.
 */
package com.lorrefen.util.cache;

import com.jakewharton.disklrucache.DiskLruCache;
import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * <p>Title: {@code StringDiskLruCache}</p>
 * <p>Description: 单例模式，磁盘缓存(主要用于字符串对象的缓存)</p>
 */
public class StringDiskLruCache extends MyDiskLruCache {

    private static final String CACHE_NAME = "strings";

    private static StringDiskLruCache sNeteaseDiskLruCache;

    private StringDiskLruCache(Context context, MyCacheParams params) {
        super(context, params);
    }

    /**
     * params applies only on the first call; later calls reuse the instance and reopen it if it is
     * closed.
     */
    public static synchronized StringDiskLruCache getInstance(Context context, MyCacheParams params) {
        if (sNeteaseDiskLruCache == null) {
            sNeteaseDiskLruCache = new StringDiskLruCache(context, params);
        } else if (sNeteaseDiskLruCache.isClosed()) {
            sNeteaseDiskLruCache.open(context);
        }
        return sNeteaseDiskLruCache;
    }

    /**
     * Returns null until the building overload has run.
     */
    public static synchronized StringDiskLruCache getInstance() {
        return sNeteaseDiskLruCache;
    }

    @Override
    public String get(String key) {
        checkDirectory();
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            if (snapshot != null) {
                // A missing key returns null, and so does an IOException while reading.
                return snapshot.getString(0);
            }
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public void put(String key, Object value) {
        checkDirectory();
        DiskLruCache.Editor editor = null;
        try {
            editor = mCache.edit(key);
            // String.valueOf turns a null value into the text "null", so a later get returns
            // "null" rather than null.
            editor.set(0, String.valueOf(value));
            editor.commit();
            mCache.flush();
        } catch (Exception e) {
            // 放弃这次编辑, 否则该key一直被锁住, 以后再也写不进去
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    @Override
    protected File getCacheDirectory(Context context) {
        return getCacheDirectory(context, CACHE_NAME);
    }
}
