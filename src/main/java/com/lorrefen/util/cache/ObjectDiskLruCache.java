/*
 * Serializes Java objects into a disk LRU cache kept in the "object" subdirectory, with one shared
 * instance per process. getInstance builds that instance once and reopens it when closed. get and
 * put both run checkDirectory first, then read or write the whole serialized object as value 0 of
 * the entry through the inherited mCache.
 */
package com.lorrefen.util.cache;

import com.jakewharton.disklrucache.DiskLruCache;
import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>Title: {@code ObjectDiskLruCache}</p>
 * <p>Description: 单例模式，磁盘缓存(主要用于JavaBean对象的缓存)</p>
 */
public class ObjectDiskLruCache extends MyDiskLruCache {

    private static final String CACHE_NAME = "object";

    /**
     * Shared singleton, null until a getInstance overload that takes a context has run.
     */
    private static ObjectDiskLruCache sNeteaseDiskLruCache;

    private ObjectDiskLruCache(Context context, MyCacheParams params) {
        super(context, params);
    }

    /**
     * Being synchronized stops two threads from both seeing null and building two instances;
     * params is ignored once the instance exists.
     */
    public static synchronized ObjectDiskLruCache getInstance(Context context, MyCacheParams params) {
        if (sNeteaseDiskLruCache == null) {
            sNeteaseDiskLruCache = new ObjectDiskLruCache(context, params);
        } else if (sNeteaseDiskLruCache.isClosed()) {
            sNeteaseDiskLruCache.open(context);
        }
        return sNeteaseDiskLruCache;
    }

    /**
     * 使用默认参数
     */
    public static synchronized ObjectDiskLruCache getInstance(Context context) {
        // A default MyCacheParams is built on every call, but it is only used if no instance
        // exists yet.
        return getInstance(context, new MyCacheParams());
    }

    /**
     * Returns null until one of the building overloads has run.
     */
    public static synchronized ObjectDiskLruCache getInstance() {
        return sNeteaseDiskLruCache;
    }

    @Override
    public Object get(String key) {
        checkDirectory();
        ObjectInputStream ois = null;
        try {
            // A missing key yields null before any stream is made. Any other failure, such as a
            // class that cannot be found while deserializing, is logged and also yields null, so
            // callers cannot tell a miss from a corrupt entry.
            InputStream in = getFromDiskCache(key);
            if (in == null) {
                return null;
            }
            ois = new ObjectInputStream(in);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (ois != null) {
                try {
                    // Closing the object stream also closes the entry stream beneath it.
                    ois.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void put(String key, Object value) {
        checkDirectory();
        ObjectOutputStream objectOut = null;
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is open, and then the value is
            // simply not written.
            editor = mCache.edit(key);
            if (editor != null) {
                objectOut = new ObjectOutputStream(editor.newOutputStream(0));
                // value must be Serializable; otherwise writeObject throws and the edit is aborted
                // in the catch block.
                objectOut.writeObject(value);
                editor.commit();
                // flush writes the journal record of the commit to disk.
                mCache.flush();
            }
        } catch (Exception e1) {
            // 放弃这次编辑, 否则该key一直被锁住, 以后再也写不进去
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        } finally {
            try {
                objectOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected File getCacheDirectory(Context context) {
        return getCacheDirectory(context, CACHE_NAME);
    }
}
