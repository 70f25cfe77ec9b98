/*
 * Names the keys of the hot search response: a status code, a data array, and the query,
 * impression count and click count keys.
 */
package com.lorrefen.data.json;

public interface HotSearch {	
	public static final String CODE = "code";	
	public static final String DATA = "data"/*jarray*/;
	
	public static final String QUERY = "query";
	public static final String IMPRESSION_COUNT = "impression_count";
	public static final String CLICK_COUNT = "click_count";
}
