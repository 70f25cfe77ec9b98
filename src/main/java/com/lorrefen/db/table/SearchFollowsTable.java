/*
 * Names the search_follows_tbl table, whose only data column is docid, and the content URI built
 * from that name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class SearchFollowsTable {

	public static final String _TABLE = "search_follows_tbl";

	public static final String _ID = "_id";

	public static final String DOC_ID = "docid";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
