/*
 * Names the record_tbl table and its columns for playback records: album fields shared with the
 * other tables plus item-level ones such as title, link, id, vertical image, duration, number and
 * the add time, with the content URI derived from the table name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class PlayRecordTable {

	public static final String _TABLE = "record_tbl";

	public static final String _ID = "_id";

	public static final String ITEM_TITLE = "itemTitle";
	public static final String CHANNEL = "channel";
	public static final String ITEM_LINK = "itemLink";
	public static final String ITEM_TOTAL_NUMBER = "itemTotalNumber";
	public static final String IS_ADDED = "isAdded";
	public static final String ALBUM_PIC = "albumPic";
	public static final String ALBUM_TITLE = "albumTitle";
	public static final String ALBUM_ID = "albumId";
	public static final String UID = "uid";
	public static final String DIRECTOR = "director";
	public static final String STAR = "star";
	public static final String ITEM_ID = "itemId";
	public static final String NEWEST_NUMBER = "newestNumber";
	/**
	 * Item-level vertical image, kept apart from the album-level ALBUM_V_IMAGE below.
	 */
	public static final String ITEM_V_IMAGE = "itemVImage";
	public static final String ALBUM_V_IMAGE = "albumVImage";
	public static final String ALBUM_H_IMAGE = "albumHImage";
	public static final String ITEM_DURATION = "itemDuration";
	public static final String SITE_ID = "siteId";
	public static final String ADD_TIME = "addTime";
	/**
	 * itemNumber sits alongside itemTotalNumber here, the same pair MovieDetailTable defines.
	 */
	public static final String ITEM_NUMBER = "itemNumber";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
