/*
 * Stores recommendation data from a JSON response in two content-provider tables, instead of
 * returning it in the result. When the input is non-empty, parser first fetches page 1 of the
 * follow list and hands it to FollowPushParser, before the input is parsed. For each key of the
 * "data" object it queues one insert into SuggestItemTable carrying the key and alias, and one
 * insert into SuggestTable for each entry of that key's "info" array, tagged with the key and tag.
 * All queued inserts are applied as one batch, and the returned BaseData reports only hasData and
 * netError.
 */
package com.lorrefen.data.parser;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorrefen.data.BaseData;
import com.lorrefen.db.BaseContentProvider;
import com.lorrefen.db.table.SuggestItemTable;
import com.lorrefen.db.table.SuggestTable;
import com.lorrefen.http.HttpTools;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionParser extends JsonParser {

    final static String TAG = "SuggestionParser";

    /**
     * Page size for the follow-list request made at the start of parser.
     */
    private static final int PER_PAGE_SIZE = 5;

    private static SuggestionParser mParser = null;

    public final static synchronized SuggestionParser instance() {
        if (mParser == null) {
            mParser = new SuggestionParser();
        }
        return mParser;
    }

    private SuggestionParser() {

    }

    /**
     * parser the suggestion list and store it in the suggestion tables
     */
    @Override
    public BaseData parser(Context context, String inStr) {
        Log.i(TAG, "parser() inStr");
        BaseData baseData = new BaseData() {
        };
        // Starts with no data and a network error; the error flag is cleared only after inStr
        // parses as a JSON object.
        baseData.setHasData(false);
        baseData.setNetError(true);
        if (!TextUtils.isEmpty(inStr)) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                // download the first page of follows and hand it to FollowPushParser
                String res = HttpTools.getFollowListStr(context, 1, PER_PAGE_SIZE, 0);
                // The BaseData returned here is not used; parsing of inStr goes on regardless of
                // what this call finds.
                FollowPushParser.instance().parser(context, res);

                // Unlike SearchResultParser, netError is cleared only after this parse succeeds,
                // so invalid JSON returns netError true.
                JSONObject jobj = new JSONObject(inStr);
                baseData.setNetError(false);
                String code = jobj.optString("code");

                // Any other code queues nothing and returns hasData false with netError false.
                if ("A00000".equals(code)) {

                    JSONObject dataObj = jobj.optJSONObject("data");

                    Iterator<String> it = dataObj.keys();

                    while (it.hasNext()) {
                        String key = it.next();
                        JSONObject videoInfo = dataObj.optJSONObject(key);
                        String alias = videoInfo.optString("alias");
                        String channel = videoInfo.optString("channel");
                        String tag = videoInfo.optString("tag");
                        JSONArray movieArray = videoInfo.optJSONArray("info");

                        // One item row is queued per key even when its "info" array is empty; for
                        // example, data {"a":{"alias":"x","info":[]}} queues a single item row,
                        // the batch still runs, and hasData stays false.
                        ContentProviderOperation opration = ContentProviderOperation.newInsert(SuggestItemTable.URL)
                                .withValue("itemName", key)
                                .withValue("aliasName", alias).build();
                        ops.add(opration);

                        Log.d("SuggestPaser", "$$$$$$$$$$$$$$key: " + key + " name: " + alias);

                        int len = movieArray.length();
                        for (int i = 0; i < len; i++) {
                            // Set inside the loop, so hasData turns true with the first movie
                            // entry under any key.
                            baseData.setHasData(true);
                            String albumId, albumTitle, movieChannel, albumVImage, albumHImage, albumPic, director, star, itemTotalNumber, newestNumber;
                            // getJSONObject throws on a non-object element, which skips the rest
                            // of parsing and the batch, so none of the queued inserts are written.
                            JSONObject item = movieArray.getJSONObject(i);
                            albumId = item.optString("albumId");
                            albumTitle = item.optString("albumTitle");
                            movieChannel = item.optString("channel");
                            albumVImage = item.optString("albumVImage");
                            albumHImage = item.optString("albumHImage");
                            albumPic = item.optString("albumPic");
                            director = item.optString("director");
                            star = item.optString("star");
                            itemTotalNumber = item.optString("itemTotalNumber");
                            newestNumber = item.optString("newestNumber");

                            Log.d("SuggestPaser", "$$$$$$$$$$$$$$tag: " + tag);
                            
                            // Each movie row carries its parent key and that key's tag, matching
                            // the itemName of the item row queued above.
                            ContentProviderOperation op = ContentProviderOperation.newInsert(SuggestTable.URL).
                                    withValue("albumId", albumId).
                                    withValue("albumTitle", albumTitle).
                                    withValue("channel", movieChannel).
                                    withValue("albumVImage", albumVImage).
                                    withValue("albumHImage", albumHImage).
                                    withValue("albumPic", albumPic).
                                    withValue("director", director).
                                    withValue("star", star).
                                    withValue("itemTotalNumber", itemTotalNumber).
                                    withValue("newestNumber", newestNumber).
                                    withValue("key", key).
                                    withValue("tag", tag).
                                    build();
                            ops.add(op);
                        }

                    }

                    // All inserts run as one batch after parsing finishes. If a JSONException
                    // occurs midway, nothing has been written yet. A failed batch reports no data.
                    try {
                        // The batch holds only inserts; no row already in either table is removed
                        // here.
                        context.getContentResolver().applyBatch(BaseContentProvider.AUTHORITY, ops);
                    } catch (RemoteException e) {
                        baseData.setHasData(false);
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        baseData.setHasData(false);
                        e.printStackTrace();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return baseData;
    }
}
