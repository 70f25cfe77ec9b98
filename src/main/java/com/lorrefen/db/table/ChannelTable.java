/*
 * Constant holder naming the tv_tbl table and its columns, so provider queries and content values
 * for channel album rows use matching strings instead of literals.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class ChannelTable {

	public static final String _TABLE = "tv_tbl";

	public static final String _ID = "_id";

	public static final String ALBUM_PIC = "albumPic";
	public static final String ALBUM_TITLE = "albumTitle";
	public static final String ALBUM_ID = "albumId";
	public static final String UID = "uid";
	public static final String ITEM_TOTAL_NUMBER = "itemTotalNumber";
	public static final String CHANNEL = "channel";
	public static final String DIRECTOR = "director";
	public static final String STAR = "star";
	public static final String NEWEST_NUMBER = "newestNumber";
	public static final String ALBUM_V_IMAGE = "albumVImage";
	public static final String ALBUM_H_IMAGE = "albumHImage";
	public static final String CATEGORY = "category";
	
	/**
	 * Content URI for this table, built once when the class loads by passing the table name to
	 * BaseContentProvider.getTableUri.
	 */
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);
}
