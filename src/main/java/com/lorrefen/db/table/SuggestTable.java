/*
 * Names the suggest_tbl table and its columns, which carry the album fields seen in ChannelTable
 * plus duration, category, key, tag and types, and the content URI derived from the table name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class SuggestTable {

	public static final String _TABLE = "suggest_tbl";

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
	public static final String ITEM_DURATION = "itemDuration";
	public static final String CATEGORY = "category";
	public static final String KEY = "key";
	/**
	 * TAG here is the column name tag, not a logging tag like the one in HttpTools.
	 */
	public static final String TAG = "tag";
	public static final String TYPES = "types";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
