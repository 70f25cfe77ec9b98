/*
 * Drives the search screen against the StubServer. open launches the screen and waits for the hot
 * list, and type and waitForResults block until asynchronous replies arrive. queries and
 * historyCount then read back what the lists show and what the search-history provider stored. The
 * same ListView shows both the hot list and the typed suggestions, so type detects new suggestions
 * by a changed adapter instance. Results are counted without footer views, so a footer at the end
 * of the list does not inflate the count.
 */
package com.lorrefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrefen.AppTests;
import com.lorrefen.R;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.db.table.HistorySearchTable;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private StubServer server;
    private Activity activity;
    private ListView hotList;
    private ListView results;
    /**
     * The search box; type sets its text, and a tapped hot row fills it too.
     */
    private EditText edit;

    @Before
    public void setUp() {
        server = AppTests.server();
    }

    /** Opens the search screen as MainActivity's search box does, and waits for the hot list. */
    private void open() {
        Bundle b = new Bundle();
        b.putInt("layout", R.layout.search_detail_layout);
        Intent intent = SingleFragmentHelper.getStartIntent(RuntimeEnvironment.getApplication(),
                SearchFragment.class.getName(), "SearchFragment", null, b, SingleFragmentActivity.class);
        activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        hotList = (ListView) activity.findViewById(R.id.search_suggestion);
        results = (ListView) activity.findViewById(R.id.search_list);
        edit = (EditText) activity.findViewById(R.id.search);
        AppTests.waitFor("hot list", () -> hotList.getAdapter() != null);
    }

    /** Types text and waits until the suggestions it asks for have replaced the list's rows. */
    private void type(String text) {
        // The adapter reference is kept so the wait compares identity, not contents.
        ListAdapter before = hotList.getAdapter();
        edit.setText(text);
        AppTests.waitFor("suggestions", () -> hotList.getAdapter() != before);
    }

    private static List<String> queries(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map whose "query" value is the text shown and searched.
            out.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("query"));
        }
        return out;
    }

    private int historyCount(String query) {
        Cursor c = activity.getContentResolver().query(HistorySearchTable.URL, null, "query=?",
                new String[] {query}, null);
        try {
            // A missing row reads as 0, the same as a stored count of zero.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("search_counts")) : 0;
        } finally {
            c.close();
        }
    }

    private void waitForResults(int count) {
        // Footers are subtracted, so only album rows count toward the expected number.
        AppTests.waitFor(count + " results", () -> results.getVisibility() == View.VISIBLE
                && results.getCount() - results.getFooterViewsCount() == count);
    }

    @Test
    public void hotRowTapSearchesAndEachSearchIsCountedInHistory() throws Exception {
        // A direct search request sent before the screen opens puts one query into the server's
        // hot list.
        try (InputStream in = new URL(server.base() + "search/get?key=%E5%B0%8F").openStream()) {
            in.readAllBytes();           // the stand-in's hot list is made of searches it has seen
        }
        open();
        assertEquals(Arrays.asList("小"), queries(hotList));
        TextView row = (TextView) hotList.getChildAt(0).findViewById(R.id.hot_search_item);
        assertEquals("小", row.getText().toString());

        hotList.performItemClick(hotList.getChildAt(0), 0, 0);
        // Tapping the hot row fills the box, hides the hot list and runs the search, which stores
        // a history count of 1.
        waitForResults(9);
        assertEquals("小", edit.getText().toString());
        assertEquals(View.GONE, hotList.getVisibility());
        assertEquals(1, historyCount("小"));

        // The cancel button searches the same text again, so the search/get total reaches 3 (the
        // priming request, the tap and this one) and the history count reaches 2.
        activity.findViewById(R.id.cancel_search).performClick();
        AppTests.waitFor("second search", () -> server.requests().stream()
                .filter(r -> r.startsWith("search/get?")).count() == 3);
        assertEquals(2, historyCount("小"));
    }

    @Test
    public void typingShowsSuggestionsFromTheServer() {
        open();
        type("小");
        // The three suggestions come back in the server's order, and the request asks for at most
        // 10.
        assertEquals(Arrays.asList("迷雾小镇", "太空小队长", "开心小怪兽"), queries(hotList));
        assertEquals(View.VISIBLE, hotList.getVisibility());
        assertTrue(server.requests().contains("search/suggest?key=%E5%B0%8F&rltnum=10"));
    }

    @Test
    public void goActionShowsMatchingAlbumsAndTheNextPageAtTheListEnd() {
        open();
        type("林");
        // The Go action runs the search for the typed text.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitForResults(10);
        View first = results.getChildAt(0);
        assertEquals(activity.getString(R.string.movie_detail_text_movie_name, "雾港追凶"),
                ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.movie_detail_text_director, "林远舟"),
                ((TextView) first.findViewById(R.id.director)).getText().toString());
        results.performItemClick(first, 0, 0);
        // Tapping a result opens the detail with the result's document id and the search flag set.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("doc101", detail.getStringExtra("docId"));
        assertTrue(detail.getBooleanExtra("search", false));

        // Selecting the tenth row reaches the end of the list, which asks for page 2 and adds one
        // more result, for 11 in all.
        results.setSelection(9);
        waitForResults(11);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("pageNum=2")));
    }
}
