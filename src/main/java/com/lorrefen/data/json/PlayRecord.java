/*
 * Names the keys of the play record response, matched exactly against the JSON. Besides the album
 * keys shared with ChannelList, it adds item keys (itemId, itemTitle, itemNumber, itemLink,
 * itemVImage, itemDuration) and the site id and add time.
 */
package com.lorrefen.data.json;

public interface PlayRecord {
	public static final String DATA = "data"/*jarray*/;
	
	public static final String CODE = "code";
	
	public static final String ITEM_ID = "itemId";
	public static final String SITE_ID = "siteId";
	public static final String ADD_TIME = "addTime";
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
	public static final String ITEM_TITLE = "itemTitle";
	public static final String ITEM_DURATION = "itemDuration";
	public static final String ITEM_NUMBER = "itemNumber";
	public static final String ITEM_V_IMAGE = "itemVImage";
	public static final String ITEM_LINK = "itemLink";
}
