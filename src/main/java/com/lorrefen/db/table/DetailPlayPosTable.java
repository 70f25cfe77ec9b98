/*
 * Names the play_pos_tbl table, its album id and position columns, and the content URI derived
 * from the table name.
 */
package com.lorrefen.db.table;

import android.net.Uri;

import com.lorrefen.db.BaseContentProvider;

/**
 * 
 *  存储视频详细信息中最后播放的记录
 */
public class DetailPlayPosTable {

	public static final String _TABLE = "play_pos_tbl";
	
	public static final String _ID = "_id";
	public static final String ALBUM_ID = "albumId";
	public static final String POSITION = "positon";
	
	public static final Uri URL = BaseContentProvider.getTableUri(_TABLE); 
}
