/*
 * Turns a search-suggestion response, which may be wrapped in leading text, into a BaseData whose
 * list holds one map per suggestion, keyed "query" with the entry's name. Entries are produced
 * only when the response code is "A00000", and the length of the "data" array is recorded with
 * setDataCount. Unlike the search result parser, it never touches the network-error flag.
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

public class SearchSuggestParser extends JsonParser {

    final static String TAG = "SearchSuggestParser";

    private static SearchSuggestParser mParser = null;

    public final static synchronized SearchSuggestParser instance() {
        if (mParser == null) {
            mParser = new SearchSuggestParser();
        }
        return mParser;
    }

    private SearchSuggestParser() {

    }

    /**
     * parser the search suggestion list
     */
    @Override
    public BaseData parser(Context context, String inStr) {
        Log.i(TAG, "parser() inStr: " + inStr);
        BaseData result = new BaseData() {
        };
        result.setHasData(false);

        List<Object> list = new ArrayList<Object>();

        if (!TextUtils.isEmpty(inStr)) {
            try {
                // Drops any text before the first "{" so the remainder parses as a JSON object.
                // For example, "cb({...})" becomes "{...})". Text with no "{" is parsed whole and
                // fails as JSON.
                String res = inStr.substring(Math.max(0, inStr.indexOf("{")));
                Log.i(TAG, "parser() res: " + res);
                JSONObject jobj = new JSONObject(res);
                String code = jobj.optString("code");

                if ("A00000".equals(code)) {
                    JSONArray jarray = jobj.optJSONArray("data");
                    int len = jarray.length();
                    // The count is the raw array length, recorded before any element is read.
                    result.setDataCount(len);
                    
                    if ( len > 0){
                        // hasData depends only on the array being non-empty, not on the content of
                        // its elements.
                        result.setHasData(true);
                    }
                    for (int i = 0; i < len; i++) {
                        JSONObject item = jarray.optJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        String name = item.optString("name");
                        // Each map holds one key; for example, an element {"name":"abc"} becomes a
                        // map with query set to "abc".
                        map.put("query", name);

                        list.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Attached on every path, so a failed parse still returns an empty list.
        result.setListData(list);
        return result;
    }
}
