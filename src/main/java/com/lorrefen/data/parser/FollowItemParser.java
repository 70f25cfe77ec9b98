/*
 * Parses a single followed-album reply, upserts that album into the follows table through a
 * content-provider batch, adjusts the follow counters and returns the album as a one-map list.
 * parser() builds a BaseData, then looks up any stored row with the album's albumId to choose
 * between an update and an insert. It queues that one operation, sets the list, and then applies
 * the batch. The FollowCountsHelper counters are changed before applyBatch runs, so they move even
 * when the batch later fails.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取追剧的更新
 */
public class FollowItemParser extends JsonParser {

	static final String TAG = "FollowItemParser";
	private static FollowItemParser mParser = null;

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object. parser() keeps all its state in locals, so one instance can serve every caller.
	 */
	public static final synchronized FollowItemParser instance() {
		if (mParser == null) {
			mParser = new FollowItemParser();
		}
		return mParser;
	}
	
	@Override
	public BaseData parser(Context context, String inStr){
		Log.i(TAG, "parser() inStr: " + inStr);
		
		// Starts with both flags set for failure: null or empty input returns netError true and
		// hasData false, and no list data is set.
		final BaseData result = new BaseData(){};
		result.setHasData(false);
		result.setNetError(true);
		List<Object> list = new ArrayList<Object>();
		
		if (!TextUtils.isEmpty(inStr)) {
			result.setNetError(false);
			
			try {
				JSONObject jobj = new JSONObject(inStr);
				String code = jobj.optString("code");

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				// Only this reply code is processed; any other code returns netError false and
				// hasData false, with no list set and nothing written.
				if ("A00000".equals(code)) {
					String uid = jobj.optString("uid");

					// data is a single object here, not an array; when it is absent nothing is
					// written or counted, but an empty list is still set.
					JSONObject jitem = jobj.optJSONObject("data");
					if (jitem != null) {
						result.setHasData(true);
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
						// Read as an int so the counter deltas below can be computed; it is stored
						// back as its decimal string.
						int updateNumber = jitem.optInt("updateNumber");
						String updateTime = jitem.optString("updateTime");
						
						String[] proj = {};
						String where = "albumId=?";
						String[] args = {albumId};
						
						Uri pudateUri = null;
						boolean shouldUpdate = false;
						int prevUpdateNums = 0;
						// Finds an existing follow by albumId; only the first matching row is
						// used, and its pushNumber is kept for the update delta.
						Cursor cursor = context.getContentResolver().query(FollowsTable.URL, proj, where, args, null);
						if (cursor != null && cursor.moveToFirst()){
							shouldUpdate = true;
							
							int _id = cursor.getInt(cursor.getColumnIndex("_id"));
							prevUpdateNums = cursor.getInt(cursor.getColumnIndex("pushNumber"));
							// The update targets a URI built from the table name and this row's
							// _id, with no selection.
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
							
							// Delta example: a stored pushNumber of 3 and an updateNumber of 5 add
							// 2. A non-numeric or missing updateNumber counts as 0.
							FollowCountsHelper.increaseTotalUpdates(context, updateNumber - prevUpdateNums);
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
							
							// A new follow raises the follow count by one and the update total by
							// the full updateNumber, so an updateNumber of 4 adds 4.
							FollowCountsHelper.increaseTotalCount(context, 1);
							FollowCountsHelper.increaseTotalUpdates(context, updateNumber);
						}
						
						// The map mirrors the stored values except uid, director and star;
						// pushNumber is the string form of updateNumber.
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
						// Batch failures are only printed, so hasData and the list still report
						// the album even if nothing was stored.
						context.getContentResolver().applyBatch("com.lorrefen", ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}
		
		// Any exception from parsing, the query or the counters ends in the silent catch above and
		// returns the flags as set so far; for example, malformed JSON gives netError false and
		// hasData false.
		return result;
	}

}
