/*
 * Fills the provider tables through the ContentResolver the way the app's parsers would, then
 * reads them back through CursorGroupData, ZongyiGroupData and PlayRecordGroupData to check how
 * albums split into titled sections and into rows. The cursor-grouping test skips the database and
 * hands MatrixCursors straight to the grouping classes.
 */
package com.lorrefen.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import com.lorrefen.db.table.ChannelTable;
import com.lorrefen.db.table.SuggestItemTable;
import com.lorrefen.db.table.SuggestTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sections and rows the home tabs and the records list are built from. */
@RunWith(RobolectricTestRunner.class)
public class GroupDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes alternating column names and values, so the argument count must be even; an odd count
     * reads one past the end and throws. All values go in as strings.
     */
    private void insert(Uri table, String... keysAndValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            cv.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        context.getContentResolver().insert(table, cv);
    }

    /** A recommend group as SuggestionParser stores it: its key and alias, and three TV albums. */
    private void group(String key, String alias, String prefix) {
        insert(SuggestItemTable.URL, "itemName", key, "aliasName", alias);
        // With prefix "A" this writes albums A1, A2 and A3, all under the same key.
        for (int i = 1; i <= 3; i++) {
            insert(SuggestTable.URL, "key", key, "albumId", prefix + i, "albumTitle", prefix + i,
                    "channel", "2", "itemTotalNumber", "20", "newestNumber", "5");
        }
    }

    @Test
    public void recommendSectionsAndChannelRowsKeepTheirOwnAlbums() {
        group("tv_mainland", "国产剧", "A");
        // A second key with the same alias: the assertion below still expects a single 国产剧
        // section, led by A1, and no separate one for this key.
        group("tv_mainland2", "国产剧", "B");
        group("tv_korea", "韩剧", "K");
        List<String> sections = new ArrayList<String>();
        for (Pair<String, List<VideoPairContainer>> s : new CursorGroupData(context).getAllData()) {
            sections.add(s.first + ":" + s.second.get(0).getLeftVideo().mName);
        }
        assertEquals(Arrays.asList("国产剧:A1", "韩剧:K1"), sections);

        for (int i = 1; i <= 5; i++) {
            insert(ChannelTable.URL, "category", "zongyi", "albumId", "" + i, "albumTitle", "Z" + i, "channel", "4");
        }
        List<ZongyiVideoContainer> rows = new ZongyiGroupData(context, ZongyiGroupData.CHANNEL_ID_ZONGYI).getData();
        // Five albums in three rows, with Z5 leading the last, match rows of two: {Z1, Z2}, {Z3,
        // Z4}, {Z5}.
        assertEquals(3, rows.size());
        assertEquals("Z5", rows.get(2).mLeftVideo.mName);
    }

    @Test
    public void cursorGroupsCoverEachRowOnce() {
        MatrixCursor five = new MatrixCursor(new String[] {"_id"});
        for (int i = 0; i < 5; i++) {
            five.addRow(new Object[] {i});
        }
        PlayRecordGroupData records = new PlayRecordGroupData(five, 2);
        // Groups of two over five rows give ceil(5 / 2) = 3 groups; group 2 begins at row 2 * 2 =
        // 4, whose _id is 4. An empty cursor gives zero groups rather than one empty group.
        assertEquals(3, records.getGroupCount());
        assertEquals(4, records.getCursorFromPosition(2).getInt(0));
        assertEquals(3, new CursorGroupData(five, 2).getGroupCount());
        MatrixCursor none = new MatrixCursor(new String[] {"_id"});
        assertEquals(0, new CursorGroupData(none, 2).getGroupCount());
        assertEquals(0, new PlayRecordGroupData(none, 2).getGroupCount());
    }
}
