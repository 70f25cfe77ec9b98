/*
 * Parses the full follow list and inserts every album in it into the follows table as one
 * content-provider batch. It never looks up existing rows, so each call queues an insert for every
 * entry. It returns only the hasData flag, with no list and no netError change.
 */
package com.lorrefen.data.parser;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.data.BaseData;
import com.lorrefen.db.table.FollowsTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowsParser extends JsonParser {

	static final String TAG = "FollowsParser";
	private static FollowsParser mParser = null;
	
	private FollowsParser() {
		super();
	}

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static final synchronized FollowsParser instance() {
		if (mParser == null) {
			mParser = new FollowsParser();
		}
		return mParser;
	}
	
	@Override
	public BaseData parser(Context context, String inStr){
		Log.i(TAG, "parser() inStr: " + inStr);
		
		final BaseData result = new BaseData(){};
		// netError is never set here; hasData becomes true only for a non-empty data array that
		// comes with the success code.
		result.setHasData(false);
		
		if (!TextUtils.isEmpty(inStr)) {
			try {
				JSONObject jobj = new JSONObject(inStr);
				String code = jobj.optString("code");

				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				if ("A00000".equals(code)) {
					String uid = jobj.optString("uid");

					JSONArray jarr = jobj.optJSONArray("data");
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
							String director = jitem.optString("director");
							String star = jitem.optString("star");
							String itemTotalNumber = jitem.optString("itemTotalNumber");
							String newestNumber = jitem.optString("newestNumber");
							String channel = jitem.optString("channel");
							Log.i(TAG, "parser() channel: " + channel);

							// The insert carries fewer columns than the push parsers write:
							// albumVImage is the only image, and there is no pushNumber, siteId,
							// duration or updateTime.
							ContentProviderOperation op = ContentProviderOperation.newInsert(FollowsTable.URL)
									.withValue("uid", uid)
									.withValue("albumId", albumId)
									.withValue("albumTitle", albumTitle)
									.withValue("albumVImage", albumVImage)
									.withValue("director", director)
									.withValue("itemTotalNumber", itemTotalNumber)
									.withValue("newestNumber", newestNumber)
									.withValue("channel", channel)
									.withValue("star", star)
									.build();
							ops.add(op);
						}

						try {
							// Batch failures are only printed; hasData still reflects the parsed
							// array.
							context.getContentResolver().applyBatch("com.lorrefen", ops);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (OperationApplicationException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				// A JSONException drops every queued insert, because the batch is applied only
				// after the loop finishes.
				e.printStackTrace();
			}
		}
		
		return result;
	}

}
