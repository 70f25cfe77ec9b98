package com.lorrefen.util.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.lorrefen.util.net.MyHttpClient;

import java.io.File;

/**
 * 缓存相关的工具方法
 */
public class Utils {

    /** 图片 url 对应的缓存 key (md5, 符合 DiskLruCache 的 key 规则) */
    public static String getBitmapKey(String url) {
        return MyHttpClient.uriToKey(url);
    }

    /** 应用可用内存, 单位 MB */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /** 外存上的缓存目录, 外存不可用时用内部缓存目录 */
    public static File getExternalDiskCacheDir(Context context, String name) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, name);
    }
}
