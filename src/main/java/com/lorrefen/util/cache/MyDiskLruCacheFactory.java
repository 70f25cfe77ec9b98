/*
 * Gives one entry point to the object, string and bitmap cache singletons. The create methods
 * build or fetch each singleton, and every other method applies one action to whichever of the
 * three already exist. The bulk methods look each cache up through its no-argument getInstance,
 * which only returns an instance and never builds one, so a cache that was never created is
 * skipped. Call a create method first, then reopen, close, measure or clear.
 */
package com.lorrefen.util.cache;

import android.content.Context;

/**
 * <p>Title:{@code MyDiskLruCacheFactory} </p>
 * <p>Description: 缓存工厂类，调此类的方法前需先调用其对应创建实例的方法</p>
 */
public class MyDiskLruCacheFactory {

    /** 创建对象磁盘缓存 */
    public static ObjectDiskLruCache createObjectDiskLruCache(Context context, MyDiskLruCache.MyCacheParams params) {
        // For the object cache, params only take effect on the first call; later calls return the
        // same instance and reopen it if it was closed.
        return ObjectDiskLruCache.getInstance(context, params);
    }

    /** 创建Bitmap缓存 */
    public static BitmapLruCache createBitmapLruCache(Context context, BitmapLruCache.BitmapCacheParams params) {
        return BitmapLruCache.getInstance(context, params);
    }

    /** 创建字符串磁盘缓存 */
    public static StringDiskLruCache createStringDiskLruCache(Context context, MyDiskLruCache.MyCacheParams params) {
        // As with the object cache, params are used only when the singleton is first built.
        return StringDiskLruCache.getInstance(context, params);
    }

    /** 重新打开所有磁盘缓存 */
    public static void reopenCache(Context context) {
        // Each cache is reopened on its own; a null getInstance() means that kind was never
        // created, and it is passed over.
        ObjectDiskLruCache objectDiskLruCache = ObjectDiskLruCache.getInstance();
        if (objectDiskLruCache != null) {
            objectDiskLruCache.reopen(context);
        }
        StringDiskLruCache stringDiskLruCache = StringDiskLruCache.getInstance();
        if (stringDiskLruCache != null) {
            stringDiskLruCache.reopen(context);
        }
        BitmapLruCache bitmapLruCache = BitmapLruCache.getInstance();
        if (bitmapLruCache != null) {
            bitmapLruCache.reopen(context);
        }
    }

    /** 关闭所有磁盘缓存 */
    public static void closeCache() {
        // The object and string singletons stay in place after closing, so a later create call
        // reopens those same instances instead of building new ones.
        ObjectDiskLruCache objectDiskLruCache = ObjectDiskLruCache.getInstance();
        if (objectDiskLruCache != null) {
            objectDiskLruCache.close();
        }
        StringDiskLruCache stringDiskLruCache = StringDiskLruCache.getInstance();
        if (stringDiskLruCache != null) {
            stringDiskLruCache.close();
        }
        BitmapLruCache bitmapLruCache = BitmapLruCache.getInstance();
        if (bitmapLruCache != null) {
            bitmapLruCache.close();
        }
    }

    /** 获取所有缓存文件的大小 */
    public static long getCacheSize() {
        // Each size starts at 0, so an absent cache adds nothing: an object cache of 2048 and a
        // bitmap cache of 4096 with no string cache give 6144.
        long objectDiskLruCacheSize = 0L;
        long stringDiskLruCacheSize = 0L;
        long bitmapLruCacheSize = 0L;
        ObjectDiskLruCache objectDiskLruCache = ObjectDiskLruCache.getInstance();
        if (objectDiskLruCache != null) {
            objectDiskLruCacheSize = objectDiskLruCache.getCacheSize();
        }
        StringDiskLruCache stringDiskLruCache = StringDiskLruCache.getInstance();
        if (stringDiskLruCache != null) {
            stringDiskLruCacheSize = stringDiskLruCache.getCacheSize();
        }
        BitmapLruCache bitmapLruCache = BitmapLruCache.getInstance();
        if (bitmapLruCache != null) {
            bitmapLruCacheSize = bitmapLruCache.getCacheSize();
        }

        return objectDiskLruCacheSize + stringDiskLruCacheSize + bitmapLruCacheSize;
    }

    /** 清空所有缓存数据 */
    public static void clearAllCaches() {
        ObjectDiskLruCache objectDiskLruCache = ObjectDiskLruCache.getInstance();
        if (objectDiskLruCache != null) {
            objectDiskLruCache.clearCache();
        }
        StringDiskLruCache stringDiskLruCache = StringDiskLruCache.getInstance();
        if (stringDiskLruCache != null) {
            stringDiskLruCache.clearCache();
        }
        BitmapLruCache bitmapLruCache = BitmapLruCache.getInstance();
        if (bitmapLruCache != null) {
            bitmapLruCache.clearCache();
        }
    }

    /** 清空所有超时缓存数据 */
    public static void clearAllExpiredCaches() {
        // Each cache decides for itself which entries have expired; this only starts the sweep on
        // the caches that exist.
        ObjectDiskLruCache objectDiskLruCache = ObjectDiskLruCache.getInstance();
        if (objectDiskLruCache != null) {
            objectDiskLruCache.clearExpiredCache();
        }
        StringDiskLruCache stringDiskLruCache = StringDiskLruCache.getInstance();
        if (stringDiskLruCache != null) {
            stringDiskLruCache.clearExpiredCache();
        }
        BitmapLruCache bitmapLruCache = BitmapLruCache.getInstance();
        if (bitmapLruCache != null) {
            bitmapLruCache.clearExpiredCache();
        }
    }
}
