/*
 * Turns a JSON search response into a BaseData whose list holds one map per accepted result
 * document. parser checks the top-level "code" and, only when it equals "A00000", walks the
 * "docinfos" array, copying fields from each item and its nested "albumDocInfo" object into a
 * HashMap. Items without albumDocInfo, or with videoDocType "3", are dropped. Callers get the
 * shared instance through instance(); the instance keeps no state between calls.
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

public class SearchResultParser extends JsonParser {

    final static String TAG = "SearchResultParser";

    private static SearchResultParser mParser = null;

    /**
     * Creates the shared instance on first use; synchronized so concurrent first calls cannot
     * create two.
     */
    public final static synchronized SearchResultParser instance() {
        if (mParser == null) {
            mParser = new SearchResultParser();
        }
        return mParser;
    }

    private SearchResultParser() {

    }

    @Override
    public BaseData parser(Context context, String inStr) {
        Log.i(TAG, "parser() inStr: " + inStr);
        // An empty anonymous subclass of BaseData serves as the result holder.
        BaseData data = new BaseData() {
        };
        // Starts with no data and a network error, so null or empty input returns netError true
        // with an empty list.
        data.setHasData(false);
        data.setNetError(true);
        List<Object> list = new ArrayList<Object>();

        if (!TextUtils.isEmpty(inStr)) {
            try {
                // Cleared before parsing, so malformed JSON still reports netError false, with
                // hasData false.
                data.setNetError(false);
                JSONObject jobj = new JSONObject(inStr);

                String code = jobj.optString("code");

                // Any other code, including a missing one for which optString gives an empty
                // string, leaves the list empty.
                if ("A00000".equals(code)) {
                    // getJSONArray throws JSONException when "docinfos" is absent or not an array;
                    // the catch below then returns the empty list.
                    JSONArray jarr = jobj.getJSONArray("docinfos");
                    int len = jarr.length();
                    for (int i = 0; i < len; i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // getJSONObject throws on a non-object element, which ends the loop there;
                        // maps added before it stay in the list, because setListData runs after
                        // the catch.
                        JSONObject item = jarr.getJSONObject(i);
                        if (item != null) {
                            String doc_id, pos, albumTitle, channel, albumLink, albumVImage, director, description, star, itemTotalNumber, siteName, videoDocType;
                            doc_id = item.optString("doc_id");
                            pos = item.optString("pos");

                            JSONObject albumDocInfo = item.optJSONObject("albumDocInfo");
                            if (albumDocInfo != null) {
                                videoDocType = albumDocInfo.optString("videoDocType");
                                // entries with videoDocType "3" are skipped
                                if ("3".equals(videoDocType)) {
                                    continue;
                                }
                                albumTitle = albumDocInfo.optString("albumTitle");
                                channel = albumDocInfo.optString("channel");
                                albumLink = albumDocInfo.optString("albumLink");
                                albumVImage = albumDocInfo.optString("albumVImage");
                                director = albumDocInfo.optString("director");
                                description = albumDocInfo.optString("description");
                                star = albumDocInfo.optString("star");
                                itemTotalNumber = albumDocInfo.optString("itemTotalNumber");
                                siteName = albumDocInfo.optString("siteName");
                            } else {
                                continue;
                            }
                            // hasData turns true only once an item has passed both skips above.
                            data.setHasData(true);

                            map.put("doc_id", doc_id);
                            map.put("pos", pos);
                            map.put("albumTitle", albumTitle);
                            map.put("channel", channel);
                            map.put("albumLink", albumLink);
                            map.put("albumVImage", albumVImage);
                            map.put("director", director);
                            map.put("star", star);
                            map.put("itemTotalNumber", itemTotalNumber);
                            map.put("siteName", siteName);

                            list.add(map);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs on every path, including after a caught JSONException, so the result always carries
        // a list.
        data.setListData(list);

        return data;
    }
}
