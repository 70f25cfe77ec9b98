/*
 * Parses the followed-album update push: it saves the reply's totals, upserts each listed album
 * into the follows table and returns the albums as maps. parser() writes the totals through
 * FollowCountsHelper.updateAll and a preference before it reads the data array, so they are saved
 * even when the array is empty or missing. Each album is matched by albumId to choose between an
 * update of the stored row and an insert, and all operations go into one batch applied after the
 * loop. No per-album counters are adjusted here; the totals come only from the reply's totalCount
 * and totalUpdate fields.
 */
package com.lorrefen.data.parser;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.data.BaseData;
import com.lorrefen.db.BaseContentProvider;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.util.pref.PrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取追剧的更新
 */
public class FollowPushParser extends JsonParser {

	static final String TAG = "FollowPushParser";
	private static FollowPushParser mParser = null;
	
	private FollowPushParser() {
		super();
	}

	/**
	 * Lazily creates the single shared instance behind the private constructor; synchronized so
	 * concurrent first calls get the same object.
	 */
	public static final synchronized FollowPushParser instance() {
		if (mParser == null) {
			mParser = new FollowPushParser();
		}
		return mParser;
	}
	
	@Override
	public BaseData parser(Context context, String inStr){
		Log.i(TAG, "parser() inStr: " + inStr);
		
		final BaseData result = new BaseData(){};
		result.setHasData(false);
		result.setNetError(true);
		List<Object> list = new ArrayList<Object>();
		
		// Null or empty input returns netError true and hasData false, with no list set.
		if (!TextUtils.isEmpty(inStr)) {
			result.setNetError(false);
			
			try {
				JSONObject jobj = new JSONObject(inStr);
				String code = jobj.optString("code");

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				if ("A00000".equals(code)) {
					String uid = jobj.optString("uid");
					// Missing counts read as 0 and are passed on and saved as 0.
					int totalCount = jobj.optInt("totalCount");
					int updateItems = jobj.optInt("totalUpdate");
					// dataCount is the reply's totalUpdate, not the number of entries in data.
					result.setDataCount(updateItems);
					
					FollowCountsHelper.updateAll(context, updateItems, totalCount);
					PrefHelper.putInt(context, "pref_key_follow_item_counts", totalCount);

					JSONArray jarr = jobj.optJSONArray("data");
					// Without a data array, list data is never set and no batch is applied; with
					// an empty array, an empty list is set and an empty batch is applied.
					if (jarr != null) {
						int length = jarr.length();
						if (length > 0) {
							result.setHasData(true);
						}

						for (int i=0; i<length; ++i) {
							JSONObject jitem = (JSONObject) jarr.get(i);
							
							String albumId = jitem.optString("albumId");
							String albumTitle = jitem.optString("albumTitle");
							String albumVImage = jitem.optString("albumVImage");
							String albumPic = jitem.optString("albumPic");
							String director = jitem.optString("director");
							String star = jitem.optString("star");
							String itemTotalNumber = jitem.optString("itemTotalNumber");
							String newestNumber = jitem.optString("newestNumber");
							String channel = jitem.optString("channel");
							String albumHImage = jitem.optString("albumHImage");
							String siteId = jitem.optString("siteId");
							String types = jitem.optString("types");
							String itemDuration = jitem.optString("duration");
							// Kept as the raw string, so pushNumber stores whatever the server
							// sent, such as "3"; a missing value becomes the empty string.
							String updateNumber = jitem.optString("updateNumber");
							String updateTime = jitem.optString("updateTime");
							
							String[] proj = {};
							String where = "albumId=?";
							String[] args = {albumId};
							
							Uri pudateUri = null;
							boolean shouldUpdate = false;
							// Existing follows are found by albumId; each query sees only rows
							// already stored, not the operations queued earlier in this loop.
							Cursor cursor = context.getContentResolver().query(FollowsTable.URL, proj, where, args, null);
							if (cursor != null && cursor.moveToFirst()){
								shouldUpdate = true;
								
								int _id = cursor.getInt(cursor.getColumnIndex("_id"));
								// The update addresses this row through a URI built from the table
								// name and its _id, with no selection.
								pudateUri = BaseContentProvider.getTableRawUri("follows_tbl", _id);
								cursor.close();
							} else if (cursor != null) {
								cursor.close();
							}
							
							if (shouldUpdate) {
								ContentProviderOperation op = ContentProviderOperation.newUpdate(pudateUri)
										.withValue("uid", uid)
										.withValue("albumId", albumId)
										.withValue("albumTitle", albumTitle)
										.withValue("albumVImage", albumVImage)
										.withValue("albumHImage", albumHImage)
										.withValue("albumPic", albumPic)
										.withValue("director", director)
										.withValue("itemTotalNumber", itemTotalNumber)
										.withValue("newestNumber", newestNumber)
										.withValue("pushNumber", String.valueOf(updateNumber))
										.withValue("channel", channel)
										.withValue("siteId", siteId)
										.withValue("itemDuration", itemDuration)
										.withValue("star", star)
										.withValue("types", types)
										.withValue("updateTime", updateTime)
										.build();
								ops.add(op);
							}else {
								ContentProviderOperation op = ContentProviderOperation.newInsert(FollowsTable.URL)
										.withValue("uid", uid)
										.withValue("albumId", albumId)
										.withValue("albumTitle", albumTitle)
										.withValue("albumVImage", albumVImage)
										.withValue("albumHImage", albumHImage)
										.withValue("albumPic", albumPic)
										.withValue("director", director)
										.withValue("itemTotalNumber", itemTotalNumber)
										.withValue("newestNumber", newestNumber)
										.withValue("channel", channel)
										.withValue("pushNumber", String.valueOf(updateNumber))
										.withValue("siteId", siteId)
										.withValue("itemDuration", itemDuration)
										.withValue("star", star)
										.withValue("types", types)
										.withValue("updateTime", updateTime)
										.build();
								ops.add(op);
							}
							
							// The map omits uid, director and star; its pushNumber equals the
							// stored value.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("albumId", albumId);
							map.put("albumTitle", albumTitle);
							map.put("albumVImage", albumVImage);
							map.put("albumHImage", albumHImage);
							map.put("albumPic", albumPic);
							map.put("itemTotalNumber", itemTotalNumber);
							map.put("newestNumber", newestNumber);
							map.put("channel", channel);
							map.put("siteId", siteId);
							map.put("types", types);
							map.put("itemDuration", itemDuration);
							map.put("pushNumber", String.valueOf(updateNumber));
							map.put("updateTime", updateTime);
							list.add(map);
						}

						result.setListData(list);

						try {
							// Failures are only printed; the totals saved before the loop and the
							// returned list are not rolled back.
							context.getContentResolver().applyBatch("com.lorrefen", ops);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (OperationApplicationException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException part-way through the loop leaves the batch unapplied and the
				// list unset, but the totals written before the loop stay.
				e.printStackTrace();
			}
		}
		
		return result;
	}

}
