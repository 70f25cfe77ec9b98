/*
 * Feeds follow-list replies to FollowPushParser and a single-follow reply to FollowItemParser,
 * then checks the rows stored in FollowsTable and the totals kept by FollowCountsHelper. Each test
 * first creates the counts row at zero, so the totals asserted come only from the parsed replies.
 */
package com.lorrefen.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.lorrefen.data.BaseData;
import com.lorrefen.db.table.FollowsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowPushParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a success reply with albums 7 and 8; only the reply's totalUpdate and album 7's
     * updateNumber vary, so two calls differ just in those fields.
     */
    private static String reply(int totalUpdate, String updateNumber) {
        return "{\"code\":\"A00000\",\"uid\":\"u1\",\"totalCount\":2,\"totalUpdate\":" + totalUpdate
                + ",\"data\":[{\"albumId\":\"7\",\"albumTitle\":\"T7\",\"channel\":\"2\",\"newestNumber\":\"5\","
                + "\"itemTotalNumber\":\"20\",\"updateNumber\":\"" + updateNumber + "\",\"updateTime\":\"2014-05-12 10:00:00\"},"
                + "{\"albumId\":\"8\",\"albumTitle\":\"T8\",\"channel\":\"1\",\"newestNumber\":\"1\","
                + "\"itemTotalNumber\":\"1\",\"updateNumber\":\"0\",\"updateTime\":\"2014-05-11 10:00:00\"}]}";
    }

    @Test
    public void storesFollowsAndCountsAndUpdatesExistingRows() {
        FollowCountsHelper.initFollowCountsTable(context, 0, 0);
        BaseData data = FollowPushParser.instance().parser(context, reply(1, "1"));
        assertTrue(data.isHasData());
        // The same albums again with newer numbers: the rows are updated rather than added, so the
        // table still holds two rows, album 7's pushNumber becomes this reply's "3", and the
        // totals follow the latest totalCount 2 and totalUpdate 3.
        FollowPushParser.instance().parser(context, reply(3, "3"));

        // Sorted by albumId, so the first row is album 7.
        Cursor c = context.getContentResolver().query(FollowsTable.URL, null, null, null, "albumId asc");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("7", c.getString(c.getColumnIndex("albumId")));
        assertEquals("3", c.getString(c.getColumnIndex("pushNumber")));
        c.close();
        assertEquals(2, FollowCountsHelper.getTotalCounts(context));
        assertEquals(3, FollowCountsHelper.getTotalUpdates(context));
    }

    @Test
    public void addedFollowWithoutAnUpdateNumberIsStoredAndCounted() {
        FollowCountsHelper.initFollowCountsTable(context, 0, 0);
        // The data is a single object with no updateNumber; the row is still stored, pushNumber
        // falls back to "0", the follow count rises by one and the updates stay at zero.
        FollowItemParser.instance().parser(context, "{\"code\":\"A00000\",\"uid\":\"u1\",\"data\":{\"albumId\":\"9\","
                + "\"albumTitle\":\"T9\",\"channel\":\"1\",\"newestNumber\":\"1\",\"itemTotalNumber\":\"1\"}}");

        Cursor c = context.getContentResolver().query(FollowsTable.URL, null, "albumId=?", new String[] {"9"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("0", c.getString(c.getColumnIndex("pushNumber")));
        c.close();
        assertEquals(1, FollowCountsHelper.getTotalCounts(context));
        assertEquals(0, FollowCountsHelper.getTotalUpdates(context));
    }
}
