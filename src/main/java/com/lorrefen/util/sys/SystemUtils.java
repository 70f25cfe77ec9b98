package com.lorrefen.util.sys;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorrefen.util.pref.PrefHelper;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * 设备与应用信息
 */
public class SystemUtils {

    private static final String AGENT_TYPE = "android";
    private static final String PREF_KEY_DEVICE_ID = "pref_key_device_id";

    /** 服务器分配的用户 id, 由 MainActivity 在启动时获取 */
    public static String sUID;
    /** 本次运行的标识, 随 pingback 发送 */
    public static String sDE = getUUID();

    private static final Random sRandom = new Random();

    /** 设备 id: ANDROID_ID, 没有时用一个保存下来的随机 id */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PrefHelper.getString(context, PREF_KEY_DEVICE_ID, null);
            if (id == null) {
                id = getUUID();
                PrefHelper.putString(context, PREF_KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    public static String getAgentType() {
        return AGENT_TYPE;
    }

    public static String getUserID(Context context) {
        return sUID == null ? "" : sUID;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getBuildVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static long getRandom() {
        return Math.abs(sRandom.nextLong());
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static float getDeivceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDeviceDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static HashMap<String, Integer> getWidth_Height(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("w", dm.widthPixels);
        map.put("h", dm.heightPixels);
        return map;
    }
}
