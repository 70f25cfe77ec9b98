/*
 * Names the item_tbl table with item name and alias name columns, and the content URI that
 * BaseContentProvider derives from the table name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

/**
 * all saved items in suggestion table
 */
public class SuggestItemTable {

	public static final String _TABLE = "item_tbl";
	
	public static final String _ID = "_id";
	public static final String ITEM_NAME = "itemName";
	public static final String ALIAS_NAME = "aliasName";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE); 
}
