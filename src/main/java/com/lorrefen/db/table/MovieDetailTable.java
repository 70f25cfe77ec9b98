/*
 * Names the detail_tbl table and its columns for one album's details, such as area, publish date,
 * description, episode numbers, last played item and search position, plus the content URI built
 * from the table name by BaseContentProvider.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class MovieDetailTable {

	public static final String _TABLE = "detail_tbl";

	public static final String _ID = "_id";

	public static final String AREA = "area";
	public static final String PUB_DATE = "pubDate";
	public static final String DESCRIPTION = "description";
	public static final String DURATION = "duration";
	/**
	 * The column string is itemtypes, not types as in FollowsTable and SuggestTable, so copy
	 * values between these tables by constant rather than by literal.
	 */
	public static final String TYPES = "itemtypes";
	public static final String ALBUM_PIC = "albumPic";
	public static final String ALBUM_TITLE = "albumTitle";
	public static final String ALBUM_ID = "albumId";
	public static final String ITEM_NUMBER = "itemNumber";
	public static final String ITEM_TOTAL_NUMBER = "itemTotalNumber";
	public static final String CHANNEL = "channel";
	public static final String DIRECTOR = "director";
	public static final String STAR = "star";
	public static final String NEWEST_NUMBER = "newestNumber";
	public static final String ALBUM_V_Image = "albumVImage";
	public static final String ALBUM_H_Image = "albumHImage";
	public static final String LAST_PLAYED_ITEM = "lastPlayedItem";
	public static final String SITE_ID = "siteId";
	public static final String FOLLOWABLE = "followable";
	/**
	 * Stored as doc_id, whereas FollowsTable and SearchFollowsTable use docid.
	 */
	public static final String DOC_ID = "doc_id";
	public static final String SEARCH_POS = "pos";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
