package com.lorrefen.util.log;

import android.util.Log;

import com.lorrefen.BuildConfig;

/**
 * 日志工具, 仅在 DEBUG 时输出
 */
public class Logger {

    private static final String TAG = "lorrefen";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
