/*
 * Parses the hot-search reply into a list of maps that each hold one query string; nothing is
 * written to storage.
 */
package com.lorrefen.data.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.data.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchParser extends JsonParser {
	
	static final String TAG = "DetailParser";
	private static HotSearchParser mParser = null;
	
	private HotSearchParser() {
		super();
	}

	public static final synchronized HotSearchParser instance() {
		if (mParser == null) {
			mParser = new HotSearchParser();
		}
		return mParser;
	}

	@Override
	public BaseData parser(Context context, String inStr){
		Log.i(TAG, "parser() inStr: " + inStr);
		
		final BaseData data = new BaseData(){};
		data.setNetError(true);
		data.setHasData(false);
		List<Object> list = new ArrayList<Object>();
		
		if (!TextUtils.isEmpty(inStr)) {
			try {
				JSONObject jobj = new JSONObject(inStr);
				// getJSONArray throws when data is missing, which leaves netError true and hasData
				// false.
				JSONArray jarr = jobj.getJSONArray("data");
				
				data.setNetError(false);
				// Both flags change as soon as the array exists, so an empty array reports hasData
				// true with an empty list.
				data.setHasData(true);
				
				int len = jarr.length();
				for (int i = 0; i < len; i++) {
					JSONObject object = jarr.getJSONObject(i);
					String query = object.optString("query");
					String impressionCount = object.optString("impression_count");
					String clickCount = object.optString("click_count");
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("query", query);
					
					// Each map carries only the query key.
					list.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The list is set on every path: it is empty when the input is blank or parsing fails
		// early, and a failure part-way through the array keeps the maps already added.
		data.setListData(list);
		
		return data;
	}
	
}
