/*
 * Parses a video detail response for one album. It writes the album fields as a row into the movie
 * detail table and stores the episode list in the disk cache under the album id. The returned
 * BaseData carries the network-error flag, the album id and whether any episode was found. The row
 * and the cached play list are written even when the episode list is empty.
 */
package com.lorrefen.data.parser;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.data.BaseData;
import com.lorrefen.data.PlaySetsData;
import com.lorrefen.data.json.VideoDetail;
import com.lorrefen.db.table.MovieDetailTable;
import com.lorrefen.util.cache.ObjectDiskLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailParser extends JsonParser {
	static final String TAG = "DetailParser";
		
	private static DetailParser mParser = null;		
	private DetailParser(){}
	/**
	 * Lazily creates the shared parser under the class lock.
	 */
	public final static synchronized DetailParser instance() {
		if (mParser == null) {
			mParser = new DetailParser();
		}
		return mParser;
	}

	@Override
	public BaseData parser(Context context, String inStr) {		
		Log.i(TAG, "parser() inStr: " + inStr);
		
		// Starts as a network error with no data, and an empty input returns that unchanged. A
		// string that parses as JSON clears the error flag even when the code is not A00000.
		BaseData result = new BaseData() {};
		result.setNetError(true);
		result.setHasData(false);
		if(TextUtils.isEmpty(inStr)) {
			return result;
		}
		try {
			JSONObject jobj = new JSONObject(inStr);
			String resStatusCode = jobj.optString(VideoDetail.CODE);
			
			result.setNetError(false);		
			if ("A00000".equals(resStatusCode)) {
				// A missing data object throws JSONException, which is caught below and leaves
				// hasData false with nothing cached or stored.
				JSONObject jsbj = jobj.getJSONObject(VideoDetail.DATA);
				
				String albumId = jsbj.optString(VideoDetail.ALBUM_ID);
				// The album id is parsed as an integer for the result, while the cache key and the
				// row keep the string form.
				result.setAlbumId(Integer.parseInt(albumId));
				String albumTitle = jsbj.optString(VideoDetail.ALBUM_TITLE);
				String channel = jsbj.optString(VideoDetail.CHANNEL);
				String description = jsbj.optString(VideoDetail.DESCRIPTION);
				String albumVImage = jsbj.optString(VideoDetail.ALBUM_V_IMAGE);
				String albumHImage = jsbj.optString(VideoDetail.ALBUM_H_IMAGE);
				String albumPic = jsbj.optString(VideoDetail.ALBUM_PIC);
				
				String director = jsbj.optString(VideoDetail.DIRECTOR);
				String star = jsbj.optString(VideoDetail.STAR);
				String pubDate = jsbj.optString(VideoDetail.PUB_DATE);
				String itemTotalNumber = jsbj.optString(VideoDetail.ITEM_TOTAL_NUMBER);
				String newestNumber = jsbj.optString(VideoDetail.NEWEST_NUMBER);
				String area = jsbj.optString(VideoDetail.AREA);
				String types = jsbj.optString(VideoDetail.TYPES);
				String followable = jsbj.optString(VideoDetail.FOLLOWABLE);
				
				ContentValues cv = new ContentValues();
				cv.put("albumId", albumId);
				cv.put("albumTitle", albumTitle);
				cv.put("channel", channel);
				cv.put("description", description);
				cv.put("director", director);
				cv.put("star", star);
				cv.put("albumVImage", albumVImage);
				cv.put("albumHImage", albumHImage);
				cv.put("albumPic", albumPic);
				cv.put("pubDate", pubDate);
				cv.put("itemTotalNumber", itemTotalNumber);
				cv.put("newestNumber", newestNumber);
				cv.put("area", area);
				cv.put("itemtypes", types);
				cv.put("followable", followable);
				
				PlaySetsData playSets = new PlaySetsData();
				// Totals come from newestNumber, not itemTotalNumber; an empty or non-numeric
				// value, as for a movie, gives 0.
				playSets.setTotals(jsbj.optInt(VideoDetail.NEWEST_NUMBER));
						
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	
				JSONArray jarr = jsbj.getJSONArray(VideoDetail.VIDEO_INFOS);
				if(jarr != null) {
					int len = jarr.length();
					// itemNumber in the row and in the play sets is the count of items in the
					// array, not any item's own number.
					cv.put("itemNumber", len);
					playSets.setItemNumber(len);
					for(int i = 0; i < len; i++) {
						result.setHasData(true);
						JSONObject item = jarr.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						String itemId = item.optString(VideoDetail.ITEM_ID);
						String itemNumber = item.optString(VideoDetail.ITEM_NUMBER);
						String itemTitle = item.optString(VideoDetail.ITEM_TITLE);
						String itemLink = item.optString(VideoDetail.ITEM_LINK);						
						String itemDuration = item.optString(VideoDetail.ITEM_DURATION);
						String siteId = item.optString(VideoDetail.SITE_ID);
						// Only the first item supplies the row's duration and siteId.
						if(i == 0) {
							cv.put("duration", itemDuration);
							cv.put("siteId", siteId);
						}
						
						map.put("itemId", itemId);
						map.put("itemNumber", itemNumber);
						map.put("itemTitle", itemTitle);
						map.put("itemLink", itemLink);
						map.put("itemDuration", itemDuration);
						map.put("siteId", siteId);
						// order is the 1-based position in the array, so the third item gets 3
						// whatever its itemNumber says.
						map.put("order", i + 1);
						
						list.add(map);							
					}					
				}		
				
				playSets.setPlayList(list);
				
				// The cache is written before the database insert, keyed by the album id string.
				ObjectDiskLruCache.getInstance(context).put(albumId, playSets);
				
				//save data to database.
				context.getContentResolver().insert(MovieDetailTable.URL, cv);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
