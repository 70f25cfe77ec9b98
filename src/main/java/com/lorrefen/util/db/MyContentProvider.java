package com.lorrefen.util.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 以 SQLiteOpenHelper 为数据源的 ContentProvider.
 * URI 的第一段是表名, content://authority/table/_id 只作用于那一行;
 * 带 notify=false 的 URI 修改后不通知观察者.
 */
public abstract class MyContentProvider extends ContentProvider {

    private static final String PARAM_NOTIFY = "notify";
    private static final String PARAM_RAW_QUERY = "raw_query";

    private SQLiteOpenHelper mOpenHelper;

    protected void setSQLiteOpenHelper(SQLiteOpenHelper helper) {
        mOpenHelper = helper;
    }

    private static String getTable(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** 行 URI 时在条件上加上 _id */
    private static String getSelection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /** 行 URI 时 _id 作为第一个参数 */
    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private void notifyChange(Uri uri) {
        if (!"false".equals(uri.getQueryParameter(PARAM_NOTIFY))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String rawQuery = uri.getQueryParameter(PARAM_RAW_QUERY);
        if (rawQuery != null) {
            return db.rawQuery(rawQuery, selectionArgs);
        }
        if (projection != null && projection.length == 0) {
            projection = null;
        }
        Cursor cursor = db.query(getTable(uri), projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(getTable(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(getTable(uri), values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(getTable(uri),
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
