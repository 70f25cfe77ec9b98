/*
 * Adds and removes home-screen shortcuts by broadcasting the launcher's install and uninstall
 * shortcut intents. Episode shortcuts open SingleFragmentActivity with extras naming
 * MovieDetailFragment, its layout and the album fields. Their icon is the cached image for the
 * url, or the app icon, scaled to the system icon size. The app's ShortCutTable records each added
 * name: addShortCut skips a name already there, and delShortcut deletes the name's row after
 * broadcasting. addAppShortCut instead asks the launcher's own favorites provider whether the
 * title exists before adding a shortcut to MainActivity.
 */
package com.lorrefen.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.lorrefen.R;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.bitmap.ImageDownloaderFactory;
import com.lorrefen.db.table.ShortCutTable;
import com.lorrefen.util.cache.Utils;
import com.lorrefen.util.log.Logger;
import com.lorrefen.widget.CustomToast;

public class ShortcutView {
    public static String TAG = ShortcutView.class.getSimpleName();

    /**
     * 删除对于的视频的快捷方式
     *
     * @param name      名称
     * @param albumId   专辑id
     * @param newestNum 最新一集
     * @param total     总集数
     * @param channel   频道
     */
    public static void delShortcut(Context context, String name, String url, final int albumId, final int total,
                                   final int newestNum, final int channel) {
        Logger.i(TAG, "delShortcut URL: " + url);
        /** 删除launcher上的快捷方式 */
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        /** 快捷方式名称 */
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Built with the same class, flag, action, category and extras as in addShortCut, so it
        // matches the intent of the shortcut that was installed.
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtra("albumId", albumId);
        intent.putExtra("newestNum", newestNum);
        intent.putExtra("total", total);
        intent.putExtra("channel", channel);

        intent.putExtra("launcher", "launcher");

        intent.putExtra("layout", R.layout.movie_detail_layout);
        intent.putExtra("fragment_name", MovieDetailFragment.class.getName());
        intent.putExtra("fragment_tag", "MovieDetailFragment");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 获取快捷图标的系统尺寸
        int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap icon;
        // Icon lookup tries the memory cache first, then the disk cache, both keyed by
        // Utils.getBitmapKey(url), and falls back to the launcher icon when neither has it.
        Bitmap bitmap = ImageDownloaderFactory.getImageDownLoader(context, null).getImageCache()
                .getBitmapFromMemCache(Utils.getBitmapKey(url));
        if (null == bitmap) {
            bitmap = ImageDownloaderFactory.getImageDownLoader(context, null).getImageCache()
                    .getBitmapFromDiskCache(Utils.getBitmapKey(url));
        }
        if (null == bitmap) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            icon = bitmap;
        }

        // Scaled without filtering to app_icon_size in both directions, so a non-square image is
        // stretched to a square.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon, iconSize, iconSize, false));

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 最后发送广播，删除快捷图标
        context.sendBroadcast(shortcut);

        // The row is removed by name right after the broadcast; sendBroadcast returns before any
        // receiver runs, so this does not wait for the launcher.
        String selection = "name" + "=?";
        String[] selectionArgs = new String[]{
                name
        };
        context.getContentResolver().delete(ShortCutTable.URL, selection, selectionArgs);
    }

    /**
     * 在桌面添加快捷方式
     *
     * @param name      名称
     * @param albumId   专辑id
     * @param newestNum 最新一集
     * @param total     总集数
     * @param channel   频道
     */
    public static void addShortCut(Context context, String name, String url, final int albumId , final int total ,
                                   final int newestNum , final int channel) {
        Logger.i(TAG, "addShortCut URL: " + url);
        boolean shortcutExists = false;
        String selection = "name" + "=?";
        String[] selectionArgs = new String[]{
                name
        };
        ContentResolver contentResolver = context.getContentResolver();
        // Any row with this name means this class already added it; the cursor is closed in both
        // branches, and a null cursor counts as no row.
        Cursor cursor = contentResolver.query(ShortCutTable.URL, new String[]{}, selection, selectionArgs,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            shortcutExists = true;
            CustomToast.show(context, "该剧已存在桌面");
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // The name is recorded before the broadcast, so a later call with the same name takes the
        // exists branch; only this table is checked here, never the launcher itself.
        if (!shortcutExists) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            context.getContentResolver().insert(ShortCutTable.URL, values);

            /** 在桌面上添加快捷的uri地址 */
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            /** 快捷方式名称 */
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            Intent intent = new Intent(context, SingleFragmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("albumId", albumId);

            intent.putExtra("newestNum", newestNum);
            intent.putExtra("total", total);
            intent.putExtra("channel", channel);

            intent.putExtra("launcher", "launcher");

            intent.putExtra("layout", R.layout.movie_detail_layout);
            intent.putExtra("fragment_name", MovieDetailFragment.class.getName());

            intent.putExtra("fragment_tag", "MovieDetailFragment");

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            // 获取快捷图标的系统尺寸
            int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
            // 更改桌面快捷方式图标
            Bitmap icon;
            Bitmap bitmap = ImageDownloaderFactory.getImageDownLoader(context, null).getImageCache()
                    .getBitmapFromMemCache(Utils.getBitmapKey(url));
            if (null == bitmap) {
                bitmap = ImageDownloaderFactory.getImageDownLoader(context, null).getImageCache()
                        .getBitmapFromDiskCache(Utils.getBitmapKey(url));
            }
            if (null == bitmap) {
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            } else {
                icon = bitmap;
            }
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                    Bitmap.createScaledBitmap(icon, iconSize, iconSize, false));

            // 是否允许重复创建
            shortcut.putExtra("duplicate", true);
            // 最后发送广播，添加快捷图标
            context.sendBroadcast(shortcut);
            // The success toast follows the broadcast directly, without waiting for the launcher.
            CustomToast.show(context, "追剧已添加到桌面");
        }

    }

    /**
     * Looks for a launcher favorite whose title equals the given one; any matching row counts. SDK
     * level 8 and above query the launcher2 settings authority, and lower levels query the
     * launcher settings authority; for example, SDK 7 takes the second branch.
     */
    private static boolean isAddShortCut(Context context, String title) {
        boolean isInstallShortcut = false;
        ContentResolver cResolver = context.getContentResolver();
        final String AUTHORITY;
        if (Build.VERSION.SDK_INT >= 8) {
            AUTHORITY = "com.android.launcher2.settings";
        } else {
            AUTHORITY = "com.android.launcher.settings";
        }
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        // 表LAUNCHER中的快捷方式的行
        Cursor c = cResolver.query(CONTENT_URI, new String[]{
                "title", "iconResource"
        }, "title=?", new String[]{
                title
        }, null);
        // A null cursor, as when no provider answers for the authority, counts as not installed.
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;
    }

    /** 添加App快捷方式 */
    public static void addAppShortCut(Context context, String title) {
        if (isAddShortCut(context, title)) {
            CustomToast.show(context, "追剧王快捷方式已经存在在桌面");
        } else {
            /** 在桌面上添加快捷的uri地址 */
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            /** 快捷方式名称 */
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

            // Opens MainActivity rather than a detail page, and adds RESET_TASK_IF_NEEDED and
            // LAUNCHED_FROM_HISTORY on top of the CLEAR_TOP flag the episode shortcuts use.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            intent.putExtra("launcher", "launcher");

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            // 获取快捷图标的系统尺寸
            int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);

            // 更改桌面快捷方式图标
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                    Bitmap.createScaledBitmap(icon, iconSize, iconSize, false));

            // 是否允许重复创建
            shortcut.putExtra("duplicate", true);

            // Sent only when the favorites query found no match; duplicate is set to true, so the
            // launcher is not asked to reject a repeat.
            context.sendBroadcast(shortcut);
            CustomToast.show(context, "追剧王快捷方式创建成功");
        }
    }

}
