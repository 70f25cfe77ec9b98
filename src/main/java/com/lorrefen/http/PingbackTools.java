/*
 * Builds tracking pingback requests and sends them as HTTP GETs. Each pingback method fills an
 * ordered list of name/value pairs: a shared block of fixed fields (pf, p, p1, p2), per-event
 * fields, and values read from SystemUtils. It then form-encodes the list as a query string,
 * appends it to PingbackAPI.HOST, logs the URL and passes it to getHttpStr. getHttpStr runs the
 * request with 5-second timeouts and returns the response body on HTTP 200, or an empty string on
 * any other status or on a protocol or I/O failure. The calls block on the network, so callers
 * must stay off the UI thread.
 */
package com.lorrefen.http;

import android.content.Context;

import com.lorrefen.constants.PingbackAPI;
import com.lorrefen.util.log.Logger;
import com.lorrefen.util.net.MyHttpClient;
import com.lorrefen.util.sys.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class PingbackTools {
	private static final String TAG = "PingbackTools";
	/**
	 * In milliseconds; getHttpStr uses it for both the connect timeout and the socket read
	 * timeout, so one request can wait up to about 5 s to connect and then up to 5 s on each wait
	 * for incoming data.
	 */
	public static final int TIMEOUT = 5000;

	public static int[] sPingArray = new int[] { 1, 2, 4, 6 };

	/**
	 * Executes the given GET and turns the outcome into a string: the decoded body when the status
	 * is exactly 200, otherwise "". Any other status, even another 2xx, yields "", so callers
	 * cannot tell an empty 200 body from a failure. ClientProtocolException and IOException are
	 * printed and swallowed; other runtime exceptions from the client reach the caller.
	 */
	public static String getHttpStr(Context context, HttpGet httpGet) {
		String strResult = "";
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
		// The params carrying both timeouts go to MyHttpClient, and the client it returns is the
		// one that runs the request below.
		DefaultHttpClient hc = MyHttpClient.getHttpClient(httpParameters);
		// ClientProtocolException is a subclass of IOException, so its catch has to come first for
		// the code to compile; both branches only print the stack trace and leave strResult as "".
		try {
			// 发送HTTP请求
			HttpResponse hrResponse = hc.execute(httpGet);
			// 获取服务器响应字符串
			if (hrResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// UTF-8 is only the fallback charset, used when the response's Content-Type
				// declares none; the whole entity is read into memory as one string.
				strResult = EntityUtils.toString(hrResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// strResult starts as "", so every return without a 200 response gives "" rather than
		// null.
		return strResult;
	}

	/**
	 * Install pingback with t=6. Here SystemUtils.getDeviceId fills both u and deviceid, where the
	 * other events send getUserID as u, and no de field is added. The result is whatever
	 * getHttpStr returns.
	 */
	public static String pingbackAPPInstall(Context context, String rn) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "6"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("u", SystemUtils.getDeviceId(context)));
		// The value comes from SystemUtils.getRandom() on each call and is appended to "" to make
		// it a string.
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease()));
		// URLEncodedUtils writes the pairs in list order as name=value joined by '&',
		// form-encoding each part. For example, this query starts t=6&pf=2&p=22&p1=222&p2=1020,
		// and a space in any value becomes '+'.
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		// No '?' or '&' is inserted here, so HOST itself must end where a query string can begin.
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackAPPInstall()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}

	/**
	 * Launch pingback with t=3, u from getUserID and de from SystemUtils.sDE. sDE is a static
	 * field read at call time, so whatever it holds then is what gets sent.
	 */
	public static String pingbackAPPLanch(Context context, String rn) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "3"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("u", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("de", SystemUtils.sDE));
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		// getBuildVersionRelease() + "" turns a null result into the text "null". The install and
		// search pingbacks pass the raw value instead.
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease() + ""));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackAPPLanch()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}

	/**
	 * Exit pingback with t=14. c1 and r are fixed at "-1" and s1 at "1", since no channel or video
	 * is passed in.
	 */
	public static String pingbackAPPExit(Context context, String rn) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "14"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("c1", "-1"));
		params.add(new BasicNameValuePair("s1", "1"));
		params.add(new BasicNameValuePair("r", "-1"));
		params.add(new BasicNameValuePair("u", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("de", SystemUtils.sDE));
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease() + ""));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackAPPExit()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}

	/**
	 * Video-view pingback with t=1, c1 from channel and r from currentVideoId. It is the only
	 * method here that also adds ve, a value taken fresh from SystemUtils.getUUID() on each call.
	 */
	public static String pingbackVV(Context context, String rn, String currentVideoId, String channel) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "1"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("c1", channel));
		params.add(new BasicNameValuePair("s1", "1"));
		params.add(new BasicNameValuePair("u", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("s2", "1"));
		params.add(new BasicNameValuePair("s3", "1"));
		params.add(new BasicNameValuePair("r", currentVideoId));
		params.add(new BasicNameValuePair("ve", SystemUtils.getUUID()));
		params.add(new BasicNameValuePair("de", SystemUtils.sDE));
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease() + ""));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackVV()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}

	/**
	 * Follow pingback. It shares t=5 with delete-follow and search, and its a value, addfollow,
	 * differs from theirs. c1 carries the channel argument and r the video id.
	 */
	public static String pingbackAddFollow(Context context, String rn, String currentVideoId, String channel) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "5"));
		params.add(new BasicNameValuePair("a", "addfollow"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("c1", channel));
		params.add(new BasicNameValuePair("s1", "1"));
		params.add(new BasicNameValuePair("u", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("s2", "1"));
		params.add(new BasicNameValuePair("s3", "1"));
		params.add(new BasicNameValuePair("r", currentVideoId));
		params.add(new BasicNameValuePair("de", SystemUtils.sDE));
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease() + ""));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackAddFollow()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}

	/**
	 * Unfollow pingback. It has the same fields as pingbackAddFollow except a=cancelfollow and c1
	 * fixed at "-1", since no channel is taken.
	 */
	public static String pingbackDeleteFollow(Context context, String rn, String currentVideoId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "5"));
		params.add(new BasicNameValuePair("a", "cancelfollow"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("c1", "-1"));
		params.add(new BasicNameValuePair("s1", "1"));
		params.add(new BasicNameValuePair("u", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("s2", "1"));
		params.add(new BasicNameValuePair("s3", "1"));
		params.add(new BasicNameValuePair("r", currentVideoId));
		params.add(new BasicNameValuePair("de", SystemUtils.sDE));
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease() + ""));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackDeleteFollow()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}

	/**
	 * Play-time pingback with t=13. startTime is sent unchanged as tm, so its format is whatever
	 * the caller builds.
	 */
	public static String pingbackPlayTime(Context context, String rn, String currentVideoId, String startTime,
			String channel) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "13"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("c1", channel));
		params.add(new BasicNameValuePair("s1", "1"));
		params.add(new BasicNameValuePair("u", SystemUtils.getUserID(context)));
		params.add(new BasicNameValuePair("s2", "1"));
		params.add(new BasicNameValuePair("s3", "1"));
		params.add(new BasicNameValuePair("r", currentVideoId));
		params.add(new BasicNameValuePair("tm", startTime));
		params.add(new BasicNameValuePair("de", SystemUtils.sDE));
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease() + ""));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackPlayTime()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}

	/**
	 * Search pingback with t=5 and a=followkingsrch. It sends no c1 or r, and the user's query
	 * goes in s3 rather than in a field of its own.
	 */
	public static String pingbackSearch(Context context, String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", "5"));
		params.add(new BasicNameValuePair("a", "followkingsrch"));
		params.add(new BasicNameValuePair("pf", "2"));
		params.add(new BasicNameValuePair("p", "22"));
		params.add(new BasicNameValuePair("p1", "222"));
		params.add(new BasicNameValuePair("p2", "1020"));
		params.add(new BasicNameValuePair("s1", "1"));
		params.add(new BasicNameValuePair("u", SystemUtils.getUserID(context)));
		// s2 is present but empty, so the query carries "s2=&s3=...". With content "a b", the next
		// pair is encoded as s3=a+b.
		params.add(new BasicNameValuePair("s2", ""));
		params.add(new BasicNameValuePair("s3", content));
		params.add(new BasicNameValuePair("de", SystemUtils.sDE));
		params.add(new BasicNameValuePair("rn", SystemUtils.getRandom() + ""));
		params.add(new BasicNameValuePair("deviceid", SystemUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("v", SystemUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("os", SystemUtils.getBuildVersionRelease()));
		String param = URLEncodedUtils.format(params, HTTP.UTF_8);
		String url = PingbackAPI.HOST + param;
		Logger.i(TAG, "pingbackSearch()　url: " + url);
		HttpGet get = new HttpGet(url);
		return getHttpStr(context, get);
	}
}
