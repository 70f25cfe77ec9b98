/*
 * Names the keys of the channel list response and the category values used to file albums. The
 * album keys double as column names: ChannelParser writes them into the channel table, and
 * ZongyiGroupData reads rows back by them.
 */
package com.lorrefen.data.json;

public interface ChannelList {
	public static final String CTG_MOVIE = "movie";
	public static final String CTG_TV = "tv";
	public static final String CTG_CARTOON = "cartoon";
	public static final String CTG_ZONGYI = "zongyi";

	public static final String DATA = "data"/*jarray*/;

	public static final String CODE = "code";

	public static final String ALBUM_ID = "albumId";
	public static final String ALBUM_TITLE = "albumTitle";
	public static final String DIRECTOR = "director";
	public static final String STAR = "star";
	public static final String ALBUM_PIC = "albumPic";
	public static final String ALBUM_V_IMAGE = "albumVImage";
	public static final String ALBUM_H_IMAGE = "albumHImage";
	public static final String CHANNEL = "channel";
	public static final String NEWEST_NUMBER = "newestNumber";
	public static final String ITEM_TOTAL_NUMBER = "itemTotalNumber";

}
