/*
 * Names the keys of the search result response, matched exactly against the JSON. They cover the
 * status code, the data and doc info containers, and album and item fields such as titles, links,
 * images and lengths.
 */
package com.lorrefen.data.json;

public interface SearchResult {	
	public static final String CODE = "code";	
	public static final String DATA = "data";
	public static final String DOC_INFOS = "docinfos";
	
	public static final String POS = "pos";//: 位置编号
	public static final String VIDEO_INFOS = "videoinfos";
	public static final String ALBUM_DOC_INFO = "albumDocInfo";
	public static final String SITE_NAME = "siteName";
	public static final String ALBUM_TITLE = "albumTitle";
	public static final String DESCRIPTION = "description";
	public static final String VIDEO_DOC_TYPE = "videoDocType";
	/**
	 * doc_id is the one key here written with an underscore, so a camel-case spelling would not
	 * match it.
	 */
	public static final String DOC_ID = "doc_id";
	public static final String CHANNEL = "channel";
	public static final String ALBUM_LINK = "albumLink";
	public static final String ALBUM_V_IMAGE = "albumVImage";
	public static final String DIRECTOR = "director";
	public static final String STAR = "star";
	public static final String ITEM_NUMBER = "itemNumber";
	public static final String ITEM_V_IMAGE = "itemVImage";
	public static final String ITEM_H_IMAGE = "itemHImage";
	public static final String ITEM_TOTAL_NUMBER = "itemTotalNumber";
	public static final String TIME_LENGTH = "timeLength";
	public static final String ITEM_TITLE = "itemTitle";
	public static final String ITEM_LINK = "itemLink";
	
	/**
	 * SEARCH_POS and POS name the same pos key, so either constant reads the same value.
	 */
	public static final String SEARCH_POS = "pos";
}
