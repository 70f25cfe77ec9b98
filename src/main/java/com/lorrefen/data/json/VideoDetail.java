/*
 * Names the keys DetailParser reads from a video detail response. DATA holds one object with the
 * album fields, and VIDEO_INFOS inside it holds an array whose items carry the ITEM_ keys and
 * SITE_ID.
 */
package com.lorrefen.data.json;

public interface VideoDetail {
	public static final String DATA = "data";
	
	public static final String CODE = "code";
	public static final String ALBUM_ID = "albumId";
	public static final String ALBUM_TITLE = "albumTitle";
	public static final String NEWEST_NUMBER = "newestNumber";
	public static final String ITEM_TOTAL_NUMBER = "itemTotalNumber";
	public static final String DIRECTOR = "director";
	public static final String STAR = "star";
	public static final String ALBUM_H_IMAGE = "albumHImage";
	public static final String ALBUM_V_IMAGE = "albumVImage";
	public static final String ALBUM_PIC = "albumPic";
	public static final String DESCRIPTION = "description";
	public static final String CHANNEL = "channel";
	public static final String PUB_DATE = "pubDate";
	public static final String AREA = "area";
	/**
	 * DetailParser stores the types value under the itemtypes column, so this key and that column
	 * name differ.
	 */
	public static final String TYPES = "types";
	public static final String SELECTED = "selected";
	public static final String FOLLOWABLE = "followable";	
	public static final String VIDEO_INFOS = "videoinfos";
	
	public static final String ITEM_ID = "itemId";
	public static final String ITEM_TITLE = "itemTitle";
	public static final String ITEM_LINK = "itemLink";
	public static final String ITEM_NUMBER = "itemNumber";
	/**
	 * Item durations are read as strings, and the first item's duration also becomes the album
	 * row's duration column.
	 */
	public static final String ITEM_DURATION = "itemDuration";
	public static final String SITE_ID = "siteId";
}
