package com.lorrefen.util.cache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 基于 DiskLruCache 的磁盘缓存基类, 子类决定存取的对象类型和缓存目录
 */
public abstract class MyDiskLruCache {

    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    /** 超过这个时间的缓存文件视为过期 */
    private static final long EXPIRE_TIME = 7L * 24 * 60 * 60 * 1000;

    protected DiskLruCache mCache;
    protected MyCacheParams mCacheParams;
    private File mDirectory;

    public static class MyCacheParams {
        private long diskCacheSize = 1024 * 1024 * 10;

        public long getDiskCacheSize() {
            return diskCacheSize;
        }

        public void setDiskCacheSize(long diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
        }
    }

    protected MyDiskLruCache(Context context, MyCacheParams params) {
        mCacheParams = params;
        open(context);
    }

    public abstract Object get(String key);

    public abstract void put(String key, Object value);

    protected abstract File getCacheDirectory(Context context);

    protected File getCacheDirectory(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public synchronized void open(Context context) {
        mDirectory = getCacheDirectory(context);
        openCache();
    }

    private void openCache() {
        try {
            mDirectory.mkdirs();
            mCache = DiskLruCache.open(mDirectory, APP_VERSION, VALUE_COUNT, mCacheParams.getDiskCacheSize());
        } catch (IOException e) {
            e.printStackTrace();
            mCache = null;
        }
    }

    public synchronized void reopen(Context context) {
        close();
        open(context);
    }

    public synchronized boolean isClosed() {
        return mCache == null || mCache.isClosed();
    }

    /** 缓存目录被删除时重新打开缓存 */
    public synchronized void checkDirectory() {
        if (mDirectory != null && !mDirectory.exists()) {
            close();
            openCache();
        }
    }

    public InputStream getFromDiskCache(String key) {
        if (mCache == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            return snapshot == null ? null : snapshot.getInputStream(0);
        } catch (IOException e) {
            return null;
        }
    }

    public File getCacheFile(String key) {
        return new File(mDirectory, key + ".0");
    }

    public long getCacheSize() {
        return mCache == null ? 0 : mCache.size();
    }

    public synchronized void close() {
        if (mCache != null && !mCache.isClosed()) {
            try {
                mCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void clearCache() {
        if (mCache == null) {
            return;
        }
        try {
            mCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCache = null;
        checkDirectory();
    }

    public synchronized void clearExpiredCache() {
        File[] files = mDirectory == null ? null : mDirectory.listFiles();
        if (mCache == null || files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".0") && now - file.lastModified() > EXPIRE_TIME) {
                try {
                    mCache.remove(name.substring(0, name.length() - 2));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
