/*
 * Names the keys of the suggestion response and the category values that go with it. The category
 * and album keys repeat those in ChannelList with the same values, and follows is added as a
 * further category.
 */
package com.lorrefen.data.json;

public interface Suggestion {
	public static final String DATA = "data"/*jarray*/;
	
	public static final String CODE = "code";
	
	public static final String CTG_MOVIE = "movie";
	public static final String CTG_TV = "tv";
	public static final String CTG_CARTOON = "cartoon";	
	public static final String CTG_ZONGYI = "zongyi";
	public static final String CTG_FOLLOWS = "follows";//searching type
	
	public static final String INFO = "info";
	/**
	 * TAG here is the JSON key tag, not a logging tag like the TAG fields on the data classes.
	 */
	public static final String TAG = "tag";
	public static final String ALIAS = "alias";
	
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
