/*
 * Checks that SearchSuggestParser copes with a reply that isn't JSON, and that DetailParser stores
 * an album whose newest number is blank.
 */
package com.lorrefen.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lorrefen.data.BaseData;
import com.lorrefen.db.table.MovieDetailTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Replies of the search suggestions and of the album detail, as their parsers read them. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndDetailParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void suggestReplyWithoutJsonGivesNoSuggestions() {
        BaseData data = SearchSuggestParser.instance().parser(context, "Service Unavailable");
        assertFalse(data.isHasData());
        // The list is empty rather than null, since size() is called on it.
        assertEquals(0, data.getListData().size());
    }

    @Test
    public void movieDetailWithoutANewestNumberIsStored() {
        // A success reply with one video info entry; the assertions expect data and exactly one
        // MovieDetailTable row for album 101.
        BaseData data = DetailParser.instance().parser(context, "{\"code\":\"A00000\",\"data\":{\"albumId\":\"101\","
                + "\"albumTitle\":\"M\",\"channel\":\"1\",\"newestNumber\":\"\",\"itemTotalNumber\":\"1\",\"videoinfos\":"
                + "[{\"itemId\":\"101001\",\"itemNumber\":\"1\",\"itemLink\":\"http://127.0.0.1/play/101001.html\"}]}}");
        assertTrue(data.isHasData());
        // Queries by albumId, so rows of other albums don't count.
        Cursor c = context.getContentResolver().query(MovieDetailTable.URL, null, "albumId=?", new String[] {"101"}, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
