/*
 * Parses the play-record reply and inserts records for albums not yet stored into the play-record
 * table in one content-provider batch. For each entry, parser() queries the table by albumId and
 * queues an insert only when no row exists; stored rows are never updated. queuedAlbumIds lives
 * for one call and holds the albums already queued, and the batch runs after the loop. It returns
 * flags and a count but no list data.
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
import com.lorrefen.db.table.PlayRecordTable;
import com.lorrefen.util.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsParser extends JsonParser {

	static final String TAG = "RecordsParser";
	private static RecordsParser mParser = null;
	
	private RecordsParser() {
		super();
	}

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object. The operation and id lists are local to parser(), so calls share no state.
	 */
	public static final synchronized RecordsParser instance() {
		if (mParser == null) {
			mParser = new RecordsParser();
		}
		return mParser;
	}
	

	@Override
	public BaseData parser(Context context, String inStr) {
		Log.i(TAG, "parser() inStr: " + inStr);
		
		// Null or empty input returns netError true and hasData false.
		final BaseData reulst = new BaseData(){};
		reulst.setHasData(false);
		reulst.setNetError(true);
		
		if (!TextUtils.isEmpty(inStr)) {
			try {
				reulst.setNetError(false);
				
				JSONObject jobj = new JSONObject(inStr);
				
				String code = jobj.optString("code");

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				// Created per call, so albums queued by an earlier call are caught only by the
				// table query.
				ArrayList<String> queuedAlbumIds = new ArrayList<String>();

				if ("A00000".equals(code)) {
					JSONArray jarr = jobj.optJSONArray("data");
					if (jarr != null) {
						int length = jarr.length();
						if (length > 0) {
							reulst.setHasData(true);
							// dataCount is the number of entries, not the number inserted: three
							// entries with one album already stored give a dataCount of 3 and two
							// inserts.
							reulst.setDataCount(length);
						}

						for (int i=0; i<length; ++i) {
							JSONObject jitem = (JSONObject) jarr.get(i);
							
							String itemId = jitem.optString("itemId");
							String itemNumber = jitem.optString("itemNumber");
							String itemTitle = jitem.optString("itemTitle");
							String itemLink = jitem.optString("itemLink");
							String itemVImage = jitem.optString("itemVImage");
							String itemTotalNumber = jitem.optString("itemTotalNumber");
							String albumId = jitem.optString("albumId");
							String channel = jitem.optString("channel");
							String albumVImage = jitem.optString("albumVImage");
							String albumHImage = jitem.optString("albumHImage");
							String albumPic = jitem.optString("albumPic");
							String director = jitem.optString("director");
							String star = jitem.optString("star");
							String newestNumber = jitem.optString("newestNumber");
							String addTime = jitem.optString("addTime");
							String siteId = jitem.optString("siteId");
							String itemDuration = jitem.optString("itemDuration");
							String albumTitle = jitem.optString("albumTitle");
							
							Logger.i(TAG, "pppparser: title: " + itemTitle);
							Logger.i(TAG, "pppparser: albumVImage: " + albumVImage);
							Logger.i(TAG, "pppparser: albumHImage: " + albumHImage);
							Logger.i(TAG, "pppparser: itemVImage: " + itemVImage);
							
							String[] cols = {};
							String where = "albumId=?";
							String[] args = {albumId};  // 使用albumId进行唯一性闯进
							// An empty projection is passed; only the row count is read from this
							// cursor.
							Cursor cursor = context.getContentResolver().query(PlayRecordTable.URL, cols, where, args, null);
							// A null cursor also skips the insert, so a failed query drops that
							// item. An album already queued from this reply is skipped too.
							if (cursor != null && cursor.getCount() == 0 && !queuedAlbumIds.contains(albumId)) {
								Logger.d("insert record item : " + itemId);
								queuedAlbumIds.add(albumId);
								
								ContentProviderOperation op = ContentProviderOperation.newInsert(PlayRecordTable.URL)
										.withValue("itemId", itemId)
										.withValue("itemNumber", itemNumber)
										.withValue("itemTitle", itemTitle)
										.withValue("itemLink", itemLink)
										.withValue("itemVImage", itemVImage)
										.withValue("itemTotalNumber", itemTotalNumber)
										.withValue("albumId", albumId)
										.withValue("channel", channel)
										.withValue("albumVImage", albumVImage)
										.withValue("albumHImage", albumHImage)
										.withValue("albumPic", albumPic)
										.withValue("director", director)
										.withValue("star", star)
										.withValue("newestNumber", newestNumber)
										.withValue("addTime", addTime)
										.withValue("siteId", siteId)
										.withValue("itemDuration", itemDuration)
										.withValue("albumTitle", albumTitle)
										.build();
								ops.add(op);
							}
							// Closed after the check, whether or not an insert was queued.
							if (cursor != null) {
								cursor.close();
							}
						}

						try {
							// The queries run before any insert is applied, so duplicates inside a
							// single reply are caught by the queued album ids; only the first entry
							// for an albumId is inserted.
							context.getContentResolver().applyBatch("com.lorrefen", ops);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (OperationApplicationException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException part-way through the loop drops all queued inserts, because the
				// batch runs only after the loop completes.
				e.printStackTrace();
			}
		}
		
		// hasData and dataCount describe the parsed reply even when the batch failed or inserted
		// nothing.
		return reulst;
	}

}
