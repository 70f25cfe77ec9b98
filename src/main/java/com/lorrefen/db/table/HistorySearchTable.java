/*
 * Names the historySearch_tbl table, its query text and search count columns, and the content URI
 * built from that table name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class HistorySearchTable {

	public static final String _TABLE = "historySearch_tbl";

	public static final String _ID = "_id";

	public static final String QUERY = "query";
	public static final String SEARCH_COUNTS = "search_counts";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
