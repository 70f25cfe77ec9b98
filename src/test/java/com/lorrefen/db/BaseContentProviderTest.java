/*
 * Exercises BaseContentProvider through the ContentResolver on the follows table: insert, query by
 * selection, update of one row through its row URI, and delete both by selection and through the
 * no-notify URI. A second test drives the follow-counts table through FollowCountsHelper.
 */
package com.lorrefen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.db.table.FollowCountsTable;
import com.lorrefen.db.table.FollowsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private Uri insertFollow(String albumId, String title) {
        ContentValues cv = new ContentValues();
        cv.put("albumId", albumId);
        cv.put("albumTitle", title);
        return resolver.insert(FollowsTable.URL, cv);
    }

    /**
     * Passes an empty projection yet reads albumTitle, so the assertions rely on the provider
     * still returning that column. Returns null when no row matches and closes the cursor either
     * way.
     */
    private String titleOf(String albumId) {
        Cursor c = resolver.query(FollowsTable.URL, new String[]{}, "albumId=?", new String[]{albumId}, null);
        try {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("albumTitle")) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void insertQueryUpdateByRowAndDelete() {
        Uri first = insertFollow("11", "A");
        insertFollow("12", "B");
        assertNotNull(first);
        assertEquals("A", titleOf("11"));

        ContentValues cv = new ContentValues();
        cv.put("albumTitle", "A2");
        // The inserted URI ends in the new row's id; the row URI built from it selects that row
        // alone, so the update counts 1 and album 12 keeps "B".
        int id = Integer.parseInt(first.getLastPathSegment());
        assertEquals(1, resolver.update(BaseContentProvider.getTableRawUri("follows_tbl", id), cv, null, null));
        assertEquals("A2", titleOf("11"));
        assertEquals("B", titleOf("12"));

        assertEquals(1, resolver.delete(FollowsTable.URL, "albumId=?", new String[]{"12"}));
        assertEquals(null, titleOf("12"));
        // Only album 11 is left after the previous delete, so the null selection removes exactly
        // one row.
        assertEquals(1, resolver.delete(BaseContentProvider.getTableUriNoNotify("follows_tbl"), null, new String[]{}));
    }

    @Test
    public void followCountsBatchInsertsOnceAndUpdates() {
        FollowCountsHelper.initFollowCountsTable(context, 3, 1);
        // The second init leaves the existing row as it was: after adding 2 the total is 3 + 2 =
        // 5, the updates stay 1, and the table still holds one row.
        FollowCountsHelper.initFollowCountsTable(context, 9, 9);
        FollowCountsHelper.increaseTotalCount(context, 2);
        Cursor c = resolver.query(FollowCountsTable.URL, new String[0], null, new String[]{}, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(5, FollowCountsHelper.getTotalCounts(context));
        assertEquals(1, FollowCountsHelper.getTotalUpdates(context));
    }
}
