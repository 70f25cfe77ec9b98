/*
 * Parses a channel list response for one category and stores each album that is not yet in the
 * channel table, so ZongyiGroupData can later read the albums back by category. Callers use the
 * shared instance and the three-argument parser; the two-argument override returns null. The
 * result reports whether the response parsed, whether new albums were stored and how many. The
 * inserts go to the content provider as one batch after the loop.
 */
package com.lorrefen.data.parser;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.data.BaseData;
import com.lorrefen.data.ZongyiGroupData;
import com.lorrefen.data.json.ChannelList;
import com.lorrefen.db.table.ChannelTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelParser extends JsonParser {
	static final String TAG = "ChannelParser";
	
	private static ChannelParser mParser = null;
	private ChannelParser() {}
	/**
	 * Lazily creates the single instance; the method is synchronized so concurrent first calls
	 * share one parser.
	 */
	public final static synchronized ChannelParser instance() {
		if (mParser == null) {
			mParser = new ChannelParser();
		}
		return mParser;
	}
	
	/**
	 * inStr: raw json string
	 */
	@Override
	public BaseData parser(Context context, String inStr) {
		//nothing to do. dummy function.
		return null;
	}
	
	/**
	 * Starts from a network-error result with no data. Once the string parses as JSON the error
	 * flag clears, and only a code of A00000 goes on to read albums. An empty string or invalid
	 * JSON leaves the error flag set.
	 */
	public BaseData parser(Context context, String inStr, int channelId) {
		Log.i(TAG, "parser() inStr, id: " + channelId);
		
		BaseData result = new BaseData() {};
		result.setHasData(false);
		result.setNetError(true);
		result.setDataCount(0);
		if (!TextUtils.isEmpty(inStr)) {
			try {
				JSONObject jobj = new JSONObject(inStr);
				String resStatusCode = jobj.optString(ChannelList.CODE);

				result.setNetError(false);
				if ("A00000".equals(resStatusCode)) {					
					String category = ChannelList.CTG_TV;
					// Same id-to-category mapping as ZongyiGroupData, so rows land under the
					// category that class queries; an unmatched id stores tv.
					switch(channelId) {
					case ZongyiGroupData.CHANNEL_ID_MOVIE:
						category = ChannelList.CTG_MOVIE;
						break;
					case ZongyiGroupData.CHANNEL_ID_TV:
						category = ChannelList.CTG_TV;
						break;
					case ZongyiGroupData.CHANNEL_ID_CARTOON:
						category = ChannelList.CTG_CARTOON;
						break;
					case ZongyiGroupData.CHANNEL_ID_ZONGYI:
						category = ChannelList.CTG_ZONGYI;
						break;
					}
					
					Log.i(TAG, "parser() id: " + channelId + " category: " + category);
					JSONArray jarr = jobj.getJSONArray(ChannelList.DATA);
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					// Throws a JSONException, caught below, when the response has no data array.
					int len = jarr.length();
					int count = 0;
					Log.i(TAG, "parser() len: " + len);
					for(int i = 0; i < len; i++) {	
						JSONObject jsbj = jarr.getJSONObject(i);
						
						String albumId = jsbj.optString(ChannelList.ALBUM_ID);
						String albumTitle = jsbj.optString(ChannelList.ALBUM_TITLE);
						String channel = jsbj.optString(ChannelList.CHANNEL);
						String albumVImage = jsbj.optString(ChannelList.ALBUM_V_IMAGE);						
						String albumHImage = jsbj.optString(ChannelList.ALBUM_H_IMAGE);
						String albumPic = jsbj.optString(ChannelList.ALBUM_PIC);
						String director = jsbj.optString(ChannelList.DIRECTOR);
						String star = jsbj.optString(ChannelList.STAR);
						String itemTotalNumber = jsbj.optString(ChannelList.ITEM_TOTAL_NUMBER);
						String newestNumber = jsbj.optString(ChannelList.NEWEST_NUMBER);
						
						// Each album id is looked up in the channel table first, and only ids with
						// no row count toward the result and get an insert. With five albums of
						// which two are already stored, three inserts are queued and the count is
						// 3.
						String conditions[] = {albumId};
						Cursor query = context.getContentResolver()
								.query(ChannelTable.URL, 
										new String[0], 							
										"albumId=?", 
										conditions, null);
						if (query!=null && query.getCount()>0) {
							//album already stored, skip it.
							query.close();
							continue;
						} else {
							if (query != null) {
								query.close();
							}
							count++;
						}
						// Every JSON field is copied as a string, with optString giving an empty
						// string for a missing key, and the category column is the one
						// ZongyiGroupData filters on.
						ContentProviderOperation mContProviderOper = 
								ContentProviderOperation
										.newInsert(ChannelTable.URL)
										.withValue(ChannelList.ALBUM_ID, albumId)
										.withValue(ChannelList.ALBUM_TITLE, albumTitle)
										.withValue(ChannelList.CHANNEL, channel)
										.withValue(ChannelList.ALBUM_V_IMAGE, albumVImage)
										.withValue(ChannelList.ALBUM_H_IMAGE, albumHImage)
										.withValue(ChannelList.ALBUM_PIC, albumPic)
										.withValue(ChannelList.DIRECTOR, director)
										.withValue(ChannelList.STAR, star)	
										.withValue(ChannelList.ITEM_TOTAL_NUMBER, itemTotalNumber)									
										.withValue(ChannelList.NEWEST_NUMBER, newestNumber)
										.withValue("category", category)										
										.build();
						ops.add(mContProviderOper);
					}
					
					if(count > 0) {
						result.setHasData(true);
						result.setDataCount(count);
					}
					
					// All inserts go in one batch; a failed batch reports no data and no albums.
					try {
						context
								.getContentResolver()
								.applyBatch("com.lorrefen", ops);
					} catch (RemoteException e) {
						result.setHasData(false);
						result.setDataCount(0);
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						result.setHasData(false);
						result.setDataCount(0);
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	    return result;
	}
	
}
