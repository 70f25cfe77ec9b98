/*
 * Names the followcounts_tbl table, its total counts and total updates columns, and the provider
 * URI derived from that name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class FollowCountsTable {

	public static final String _TABLE = "followcounts_tbl";

	public static final String _ID = "_id";

	public static final String TOTAL_COUNTS = "totalCounts";
	public static final String TOTAL_UPDATES = "totalUpdates";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
