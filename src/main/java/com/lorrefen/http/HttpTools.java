/*
 * Builds GET requests against the app's API endpoints and returns each response body as a string.
 * Most request methods collect query parameters in a NameValuePair list, often device id, agent
 * type and user id from SystemUtils, form-encode them as UTF-8, append the result to an API URL
 * constant and hand the HttpGet to getHttpStr. getHttpStr runs it on a client from MyHttpClient
 * with five-second connect and read timeouts and yields the body for status 200, otherwise an
 * empty string, so an empty result stands for both failure and an empty reply. Every call blocks
 * on the network, so it belongs off the Android main thread.
 */
package com.lorrefen.http;

import android.content.Context;
import android.util.Log;

import com.lorrefen.constants.API;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.MyHttpClient;
import com.lorrefen.util.sys.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpTools {

	private final static String TAG = "HttpTools";
	/**
	 * Milliseconds, used in getHttpStr both as the connection timeout and as the socket read
	 * timeout, so connecting may wait up to 5 s and each wait for incoming data up to another 5 s.
	 */
	public final static int TIMEOUT = 5000;

	public static String getHttpStr(Context context, HttpGet httpGet) {
		String res = "";

		// Fresh parameters are made on each call to carry the two timeouts, then handed to
		// MyHttpClient.getHttpClient to obtain the client used below.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.

		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.

		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		DefaultHttpClient httpClient = MyHttpClient.getHttpClient(httpParameters);

		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Only exactly 200 counts as success; any other status, such as 404 or 500, leaves res
			// empty and the entity is never read.
			if (response.getStatusLine().getStatusCode() == 200) {
				// UTF-8 is only the fallback charset: EntityUtils uses a charset declared in the
				// response's content type when one is present.
				res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures, including both kinds of timeout, are printed and
			// swallowed so the empty res is returned; runtime exceptions thrown by execute are not
			// caught and reach the caller.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Fetches one page of the user's follow list; parameters go into the query in the order
	 * deviceid, agenttype, uid, page, page_size and then the optional update.
	 */
	public static String getFollowListStr(Context context, int pageNum, int pageSize, int update) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("page_size", String.valueOf(pageSize)));
		// update is sent only when it equals 1; 0 or any other value omits the key. For example
		// pageNum 2, pageSize 20, update 0 gives a query ending in page=2&page_size=20.
		if (update == 1) {
			params.add(new BasicNameValuePair("update", String.valueOf(update)));
		}
		// format percent-encodes names and values in UTF-8 and joins the pairs with &, so a space
		// becomes + and each Chinese character becomes several %XX escapes.
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		// No separator is inserted before the parameters, so the URL constant has to supply the ?
		// or & that precedes the query.
		String url = API.URL_FOLLOWS_LIST + strParams;
		Log.i(TAG, "follows list url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	/**
	 * Same identity parameters as the follow list but with agenttype first and no update flag,
	 * asking URL_GET_PLAYBACK_RECORDS for one page.
	 */
	public static String getPlaybackRecordsStr(Context context, int pageNum, int pageSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("page_size", String.valueOf(pageSize)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_GET_PLAYBACK_RECORDS + strParams;
		Log.i(TAG, "records list url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	/**
	 * Identifies the album only by aid; no device or user parameters are sent.
	 */
	public static String getMovieDetailStr(Context context, int albumId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("aid", String.valueOf(albumId)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_GET_MOVIE_DETAILS + strParams;
		Log.i(TAG, "getMovieDetailStr list url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	/**
	 * 根据docid得到视频详细信息
	 */
	public static String getMovieDetailStrByDoc(Context context, String docid) {
		// Shares URL_GET_MOVIE_DETAILS with getMovieDetailStr and differs only in sending docid
		// instead of aid.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("docid", docid));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_GET_MOVIE_DETAILS + strParams;
		Log.i(TAG, "getMovieDetailStrByDoc list url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}
	
	/**
	 * Follows an album by numeric id; addSearchToFollows hits the same URL_ADD_TO_FOLLOWS endpoint
	 * with docid in place of aid.
	 */
	public static String addToFollows(Context context, int albumId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("aid", String.valueOf(albumId)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_ADD_TO_FOLLOWS + strParams;
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	public static String addSearchToFollows(Context context, String docId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("docid", docId));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_ADD_TO_FOLLOWS + strParams;
		Log.i(TAG, "addSearchToFollows url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	/**
	 * Unfollows by album id through URL_DELETE_FOLLOWS; here uid comes after aid, which only
	 * changes the order of keys in the query.
	 */
	public static String deleteFromFollows(Context context, int albumId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("aid", String.valueOf(albumId)));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_DELETE_FOLLOWS + strParams;
		Log.i(TAG, "deleteFromFollows url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	/**
	 * String counterpart of deleteFromFollows, sending docid instead of aid to the same delete
	 * endpoint.
	 */
	public static String deleteSearchFromFollows(Context context, String docid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("docid", docid));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_DELETE_FOLLOWS + strParams;
		Log.i(TAG, "deleteSearchFromFollows url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	public static String deleteFromRecords(Context context, int albumId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		// The album id is sent under the key vid, the same key addToPlaybackRecord uses for its
		// vid argument.
		params.add(new BasicNameValuePair("vid", String.valueOf(albumId)));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_DELETE_RECORDS + strParams;
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}
	

	/**
	 * Sends the feedback text as a query parameter of a GET request, so the whole content travels
	 * in the URL and appears in the log line below.
	 */
	public static String feedbackSubmit(Context context, String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		// entry_class and fb_class are fixed for every submission; the Chinese fb_class text goes
		// out as UTF-8 percent escapes.
		params.add(new BasicNameValuePair("entry_class", "ydzhuijuwang"));
		params.add(new BasicNameValuePair("fb_class", "问题反馈"));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_FEED_BACK + strParams;
		Log.i(TAG, "feedbackSubmit url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}
	
	/**
	 * content carries the client version string; checkTestUpdate sends the same two parameters to
	 * URL_TEST_UPDATE instead.
	 */
	public static String checkUpdate(Context context, String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", content));
		params.add(new BasicNameValuePair("platform", "android"));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_UPDATE + strParams;
		Log.i(TAG, "checkUpdate url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	public static String getHotSearchStr(Context context) {
		// No query is built; URL_GET_HOT_SEARCH is requested exactly as defined.
		HttpGet httpRequest = new HttpGet(API.URL_GET_HOT_SEARCH);
		return getHttpStr(context, httpRequest);
	}

	public static String getMoiveSearchStr(Context context, String key, int pageNum, int pageSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
		// Search paging uses the keys pageSize and pageNum, unlike page and page_size in the list
		// requests, and every search adds if=video.
		params.add(new BasicNameValuePair("if", "video"));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_SEARCH_MOVIES + strParams;
		Logger.d("search Url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	public static String getSuggestionStr(Context context) {

		// Like the hot search request, no parameters are added; the constant URL is fetched as is.
		HttpGet httpRequest = new HttpGet(API.URL_GET_SUGGESTION);
		return getHttpStr(context, httpRequest);
	}

	/**
	 * Sends only agenttype and deviceid, with no uid parameter, to URL_GET_UID.
	 */
	public static String getUIDStr(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_GET_UID + strParams;
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	public static String getChannelStr(Context context, String pid, String type, String area, String year, int pageNum,
			int pageSize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All four filters are always sent, so an empty string from the caller still appears, for
		// example an empty type yields type= in the query.
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("area", area));
		params.add(new BasicNameValuePair("year", year));
		params.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
		params.add(new BasicNameValuePair("page_size", String.valueOf(pageSize)));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_GET_CHANNEL + strParams;
		Logger.i(TAG, "getChannelStr()　url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	/**
	 * vid and cid are passed through unchanged, placed between the device identity parameters and
	 * uid, which comes last.
	 */
	public static String addToPlaybackRecord(Context context, String vid, String cid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("agenttype", SystemUtils.getAgentType()));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("vid", vid));
		params.add(new BasicNameValuePair("cid", cid));
		params.add(new BasicNameValuePair("uid", SystemUtils.getUserID(context)));

		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_ADD_TO_PLAYBACK_RECORD + strParams;
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}

	public static String getSearchSuggest(Context context, String key) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", key));
		// rltnum is fixed at 10 for every suggestion lookup, whatever key is typed.
		params.add(new BasicNameValuePair("rltnum", "10"));

		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_SEARCH_SUGGEST + strParams;
		Logger.i(TAG, "getSearchSuggest()　url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}
	
	/**
	 * Mirrors checkUpdate but targets URL_TEST_UPDATE; the two parameter lists must stay identical
	 * for both endpoints to receive the same version request.
	 */
	public static String checkTestUpdate(Context context, String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", content));
		params.add(new BasicNameValuePair("platform", "android"));
		String strParams = URLEncodedUtils.format(params, "UTF-8");
		String url = API.URL_TEST_UPDATE + strParams;
		Log.i(TAG, "checkTestUpdate url: " + url);
		HttpGet httpRequest = new HttpGet(url);
		return getHttpStr(context, httpRequest);
	}
}
