/*
 * Content provider for the "com.lorrefen" authority, backed by the SQLite database that DBHelper
 * opens, plus static helpers that build content URIs under that authority. The helpers only format
 * strings; how the notify and raw_query parameters are handled is left to MyContentProvider.
 */
package com.lorrefen.db;

import android.content.ContentResolver;
import android.net.Uri;

import com.lorrefen.util.db.MyContentProvider;

public class BaseContentProvider extends MyContentProvider {

	public static final String AUTHORITY = "com.lorrefen";

	private static final String BASE_URI = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/";

	@Override
	public boolean onCreate() {

		setSQLiteOpenHelper(new DBHelper(getContext()));
		return true;
	}

	/**
	 * 返回一个可用于访问一个表的URI
	 */
	public static Uri getTableUri(String tableName) {
		return Uri.parse(BASE_URI + tableName);
	}

	/**
	 * 返回以一个用于访问这个table中可以 _id 指定行的 URI
	 */
	public static Uri getTableRawUri(String tableName, int _id) {
		return Uri.parse(BASE_URI + tableName + "/" + _id);
	}

	
	/**
	 * 返回一个可用于访问一个表的URI,带 notify=false 参数
	 */
	public static Uri getTableUriNoNotify(String tableName) {
		return Uri.parse(BASE_URI + tableName + "?notify=false");
	}
	public static Uri getRawQueryUri(String sql) {
		// The SQL is URI-encoded, so spaces, quotes and ampersands stay inside the single
		// raw_query parameter.
		return Uri.parse(BASE_URI + "?raw_query=" + Uri.encode(sql));
	}
}
