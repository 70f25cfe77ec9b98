/*
 * Endpoint URLs for the backend. HOST comes from the system property "lorrefen.api.host", with a
 * built-in default. Every URL except URL_TEST_UPDATE is HOST plus a path, joined once when the
 * class initialises. Reassigning HOST later does not change them. Most values end in "?" so
 * callers can append query parameters. URL_GET_SUGGESTION and URL_GET_HOT_SEARCH do not.
 */
package com.lorrefen.constants;

public class API {
    public static String HOST = System.getProperty("lorrefen.api.host", "http://zhj.lorrefen.example/");
    public static String URL_FOLLOWS_LIST = HOST + "zhuijuwang/follow/get_follows?";
    public static String URL_ADD_TO_FOLLOWS = HOST + "zhuijuwang/follow/add?";
    public static String URL_DELETE_FOLLOWS = HOST + "zhuijuwang/follow/delete?";
    public static String URL_GET_PLAYBACK_RECORDS = HOST + "zhuijuwang/record/get_records?";
    public static String URL_ADD_TO_PLAYBACK_RECORD = HOST + "zhuijuwang/record/add?";
    public static String URL_DELETE_RECORDS = HOST + "zhuijuwang/record/delete?";
    public static String URL_GET_MOVIE_DETAILS = HOST + "zhuijuwang/album/get_album_info?";
    public static String URL_FEED_BACK = HOST + "zhuijuwang/feedback/fb?";
    public static String URL_GET_SUGGESTION = HOST + "zhuijuwang/recommend/index";
    public static String URL_GET_CHANNEL = HOST + "zhuijuwang/recommend/channel?";
    public static String URL_UPDATE = HOST + "version/get_update?";
    public static String URL_GET_UID = HOST + "user/get?";

    /*****
     * 搜索API
     ********/
    public static String URL_GET_HOT_SEARCH = HOST + "search/hotquery";
    public static String URL_SEARCH_MOVIES = HOST + "search/get?";
    public static String URL_SEARCH_SUGGEST = HOST+"search/suggest?";

    /**
     * A fixed absolute URL that ignores HOST and the system property.
     */
    public static String URL_TEST_UPDATE = "http://test.lorrefen.example/version/get_update?";
}
