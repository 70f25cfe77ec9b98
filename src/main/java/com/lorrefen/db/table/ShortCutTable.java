/*
 * Names the shortcut_tbl table with album id and name columns, and the content URI obtained from
 * BaseContentProvider for it.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

public class ShortCutTable {

	public static final String _TABLE = "shortcut_tbl";

	public static final String _ID = "_id";

	public static final String ALBUM_ID = "albumId";
	public static final String NAME = "name";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE);

}
