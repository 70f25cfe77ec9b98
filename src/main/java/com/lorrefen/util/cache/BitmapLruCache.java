/*
 * Keeps one shared two-level bitmap cache: an in-memory LRU sized by bitmap byte count, in front
 * of the disk cache held by MyDiskLruCache in mCache. get reads memory first and falls back to
 * decoding from disk. put stores a Bitmap in memory and then compresses it into a disk entry.
 * getInstance creates the single instance on the first call and reopens it if it has been closed,
 * while close and clearCache empty the memory level alongside what the parent class does to the
 * disk level.
 */
package com.lorrefen.util.cache;

import com.jakewharton.disklrucache.DiskLruCache;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapLruCache extends MyDiskLruCache {
    /**
     * Values accepted by clearCache(int); any other value leaves both levels untouched.
     */
    public static final int MEM_CACHE_TYPE = 0;
    public static final int DISK_CACHE_TYPE = 1;

    private static BitmapLruCache sNeteaseDiskLruCache;
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static final int DEFAULT_COMPRESS_QUALITY = 80;
    /**
     * The default disk budget in bytes is 1024 * 1024 * 200 = 209,715,200.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 200;
    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;

    private static final String CACHE_NAME = "bitmap";

    /**
     * Stays null when memoryCacheEnabled is false, so each memory-cache method here checks it
     * first and then acts as a miss or a no-op.
     */
    private MemoryCache mMemoryCache;

    /**
     * A holder class that contains cache parameters.
     */
    public static class BitmapCacheParams extends MyDiskLruCache.MyCacheParams {
        public int memCacheSize = -1; // 小于0时按应用可用内存的1/8计算
        private long diskCacheSize = DEFAULT_DISK_CACHE_SIZE; // 外存最大缓存200M
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = DEFAULT_COMPRESS_QUALITY;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;

        @Override
        public long getDiskCacheSize() {
            return diskCacheSize;
        }

        @Override
        public void setDiskCacheSize(long diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
        }
    }

    /**
     * @param context        传入的上下文
     */
    private BitmapLruCache(Context context, BitmapCacheParams bitmapCacheParams) {
        // 调用super初始化
        super(context, bitmapCacheParams);

        // init memory cache size
        if (bitmapCacheParams.memCacheSize < 0) {
            // Example: a memory class of 64 gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes. The
            // value is written back into the caller's params object, and MemoryCache caps it again
            // at half the memory class.
            bitmapCacheParams.memCacheSize = (1024 * 1024 * Utils.getMemoryClass(context) / 8);
        }

        if (bitmapCacheParams.memoryCacheEnabled) {
            // 创建内存缓存
            mMemoryCache = new MemoryCache(context, bitmapCacheParams.memCacheSize) {
                @Override
                protected int sizeOf(Object obj) {
                    // Entries are weighed by bitmap size, so the LRU limit is a byte budget rather
                    // than an entry count; put only stores Bitmaps, which keeps this cast valid.
                    return Utils.getBitmapSize((Bitmap) obj);
                }
            };
        }
    }

    /**
     * Synchronized so that two threads cannot both create the instance. The params are used only
     * on the first call; later calls ignore them and return the existing instance, reopening it
     * with the given context if it was closed.
     */
    public static synchronized BitmapLruCache getInstance(Context context, BitmapCacheParams bitmapCacheParams) {

        if (sNeteaseDiskLruCache == null) {
            // 初始化缓存
            sNeteaseDiskLruCache = new BitmapLruCache(context, bitmapCacheParams);
        } else {
            if (sNeteaseDiskLruCache.isClosed()) {
                sNeteaseDiskLruCache.open(context);
            }
        }

        return sNeteaseDiskLruCache;
    }

    /**
     * Returns null until the two-argument getInstance has run once.
     */
    public static synchronized BitmapLruCache getInstance() {
        return sNeteaseDiskLruCache;
    }

    @Override
    public Bitmap get(String key) {
        // The parent's checkDirectory runs before any lookup, just as it does in put.
        checkDirectory();

        // 首先先去读取内存缓存
        Bitmap bitmap = getBitmapFromMemCache(key);

        // 内存缓存中没有去取外存缓存
        if (bitmap == null) {
            // A disk hit is returned without being copied into the memory cache; ImageFetcher
            // makes that copy itself.
            bitmap = getBitmapFromDiskCache(key);
        }

        return bitmap;
    }

    @Override
    public void put(String key, Object obj) {
        checkDirectory();

        // Objects that are not Bitmaps are ignored without error. For a Bitmap, memory comes first
        // and disk second. MemoryCache.put keeps any existing entry for the key rather than
        // replacing it, while the disk write always goes through a new edit.
        if (obj instanceof Bitmap) {
            // 先存内存缓存
            putBitmapToMemoryCache(key, (Bitmap) obj);

            // 再存外存缓存
            putBitmapToDiskCache(key, (Bitmap) obj);
        }
    }

    private void putBitmapToDiskCache(String key, Bitmap value) {
        // With no disk cache, only the memory copy is kept.
        if (mCache != null) {
            OutputStream out = null;
            DiskLruCache.Editor editor = null;
            try {
                // 根据key生成缓存文件
                editor = mCache.edit(key);
                // DiskLruCache gives null while another edit of the same key is open, so a
                // concurrent write of that key is skipped rather than waited for.
                if (editor == null) {
                    return;
                }

                // The compressed bytes go into value index 0 of the entry through an 8 KB buffer.
                out = new BufferedOutputStream(editor.newOutputStream(0), 8192);
                // 进行压缩并写入缓存
                value.compress(((BitmapCacheParams) mCacheParams).compressFormat, ((BitmapCacheParams) mCacheParams).compressQuality, out);

                // The stream is closed before the commit, so the buffered bytes are in the file when
                // the entry and its size are recorded. Any failure is only printed, the edit is
                // given up so the key can be written again, and the memory copy stays.
                out.close();
                editor.commit();
                // 刷新缓存
                mCache.flush();
            } catch (Exception e) {
                e.printStackTrace();
                if (editor != null) {
                    editor.abortUnlessCommitted();
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * get bitmap from memory cache
     *
     * @param data the bitmap key
     * @return null or bitmap value
     */
    public Bitmap getBitmapFromMemCache(String data) {
        Bitmap memBitmap = null;
        if (mMemoryCache != null) {
            memBitmap = (Bitmap) mMemoryCache.get(data);
        }
        return memBitmap;
    }

    /**
     * Adds a bitmap to the memory cache.
     */
    public void putBitmapToMemoryCache(String key, Bitmap bitmap) {
        // 添加到内存缓存
        if (mMemoryCache != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Get bitmap from the disk cache
     *
     * @param data the key of the data
     * @return the bitmap demanded, or null
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        // The parent's getFromDiskCache gives null on a miss, which skips decoding.
        InputStream inputStream = getFromDiskCache(data);

        Bitmap bitmap = null;
        if (inputStream != null) {
            try {
                // Out-of-memory and other decode failures are caught and dropped, so they return
                // null exactly like a miss.
                bitmap = BitmapFactory.decodeStream(inputStream); // 加载静态图片
                inputStream.close();
            } catch (OutOfMemoryError e) {
            } catch (Exception ex) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Clears the memory cache, or the whole cache for DISK_CACHE_TYPE.
     */
    public void clearCache(int cacheType) {

        switch (cacheType) {
            case MEM_CACHE_TYPE: {
                if (mMemoryCache != null) {
                    mMemoryCache.clear();
                }
                break;
            }
            case DISK_CACHE_TYPE: {
                // This calls the overriding clearCache below, so both the disk level and the
                // memory level are emptied.
                clearCache();
                break;
            }
        }
    }

    /**
     * Clears the memory cache and closes the cache.
     */
    @Override
    public void close() {
        // The memory level is emptied before the parent closes the disk level; a later
        // two-argument getInstance call reopens the instance.
        clearCache(MEM_CACHE_TYPE);
        super.close();
    }

    @Override
    public void clearCache() {
        // The parent clears its disk cache first, and then the memory level is emptied.
        super.clearCache();
        if (mMemoryCache != null) {
            mMemoryCache.clear();
        }
    }

    @Override
    protected File getCacheDirectory(Context context) {
        // The disk files live under the name bitmap, which is passed to
        // Utils.getExternalDiskCacheDir.
        return Utils.getExternalDiskCacheDir(context, CACHE_NAME);
    }
}
