/*
 * Names the follows_tbl table and its columns, which repeat the album fields of ChannelTable and
 * add update time, duration, site, push number, doc id and types; URL is the content URI obtained
 * from BaseContentProvider for this table name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class FollowsTable {

	public static final String _TABLE = "follows_tbl";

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
	public static final String UPATE_TIME = "updateTime";
	public static final String ITEM_DURATION = "itemDuration";
	public static final String SITE_ID = "siteId";
	public static final String PUSH_NUMBER = "pushNumber";
	/**
	 * Stored as docid, the same column string SearchFollowsTable uses.
	 */
	public static final String DOC_ID = "docid";
	public static final String TYPES = "types";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
