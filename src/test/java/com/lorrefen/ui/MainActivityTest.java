/*
 * Drives MainActivity against the stub server and compares what its tabs show with the replies
 * that get() fetches from the same server, so expected titles come from the data and not from
 * constants in the test. The tests cover the tab titles and recommend rows after a later launch,
 * rebuilding after recreate, the first-launch shortcut and welcome pages, channel paging and pull
 * refresh, area filters, the recommend header jump and the two-press exit. launch() must run first
 * in each test: it sets activity and controller and waits for the 推荐 rows. Pager pages are found
 * by their fragment tags and read through their adapters.
 */
package com.lorrefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrefen.AppTests;
import com.lorrefen.R;
import com.lorrefen.data.VideoInfo;
import com.lorrefen.data.VideoPairContainer;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.widget.AmazingAdapter;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private MainActivity activity;
    /**
     * Kept so recreate() can rebuild the activity; activity must be read from it again afterwards.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = AppTests.server();
    }

    @Test
    public void laterLaunchShowsFiveTabsAndTheServersRecommendRows() throws Exception {
        launch(false);
        // The indicator's first child holds one TextView per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("推荐", "电视剧", "电影", "动漫", "综艺"), titles);

        Map<String, List<String>> expected = new HashMap<>();
        // Builds a map from alias to album titles out of the recommend reply, one entry per group.
        JSONObject groups = get("zhuijuwang/recommend/index").getJSONObject("data");
        for (Iterator<String> it = groups.keys(); it.hasNext();) {
            JSONObject group = groups.getJSONObject(it.next());
            expected.put(group.getString("alias"), titles(group.getJSONArray("info")));
        }
        AmazingAdapter rows = page(0).mSuggestAdapter;
        Map<String, List<String>> shown = new HashMap<>();
        for (int i = 0; i < rows.getCount(); i++) {
            String section = (String) rows.getSections()[rows.getSectionForPosition(i)];
            // Rows are merged per section title and the two maps are compared whole, so section
            // order and row breaks don't matter, only which titles each section shows.
            shown.computeIfAbsent(section, k -> new ArrayList<>()).addAll(names(rows, i));
        }
        assertEquals(expected, shown);
        assertEquals(View.GONE, activity.findViewById(R.id.launcher).getVisibility());
    }

    @Test
    public void rotationRebuildsTheTabsFromTheSavedState() {
        launch(false);
        controller.recreate();   // saves the state, destroys the activity and restores a new one from it
        // The old reference still points at the destroyed instance.
        activity = controller.get();
        AppTests.waitFor("推荐 rows again", () -> page(0).mSuggestAdapter != null && page(0).mSuggestAdapter.getCount() > 0);
        TestFragment tv = page(1);
        // 18 is the channel page size the requests ask for.
        AppTests.waitFor("电视剧 albums again", () -> tv.mChannelAdapter != null && shown(tv).size() == 18);
    }

    @Test
    public void firstLaunchOffersTheShortcutAndTheWelcomePagesOnce() {
        launch(true);
        // A first launch asks about the shortcut, shows the welcome indicator and already stores
        // the first-launch flag as false.
        assertEquals("创建追剧王快捷方式?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_indicator).getVisibility());
        assertFalse(PrefHelper.getBoolean(activity, "pref_key_first_launch", true));
        // Pingback t=6 is expected from the first launch.
        AppTests.waitFor("install pingback", () -> server.pingbacks().stream().anyMatch(p -> "6".equals(p.get("t"))));
    }

    @Test
    public void channelTabShowsEighteenAlbumsThenPagesOnAtTheEnd() throws Exception {
        launch(false);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        // Tapping the second tab moves the pager to item 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        TestFragment tv = page(1);
        String query = "pid=tv&type=全部&area=全部&year=全部&page_size=18&page=";
        List<String> first = channelTitles(query + 1);
        assertEquals(18, first.size());
        AppTests.waitFor("first page", () -> shown(tv).equals(first));

        List<String> both = new ArrayList<>(first);
        // After paging, the list must hold page 1's titles followed by page 2's, in that order.
        both.addAll(channelTitles(query + 2));
        scrollToEnd(tv);
        AppTests.waitFor("second page", () -> shown(tv).equals(both));

        // A pull refresh puts page 1 back; the end of the list then asks for page 2 again.
        int before = server.requests().size();
        tv.mChannelPullToRefreshList.setRefreshing();
        View header = tv.mChannelPullToRefreshList.getLoadingLayoutProxy();
        AppTests.waitFor("refresh", () -> header.getVisibility() == View.GONE);   // the reply is in
        scrollToEnd(tv);
        AppTests.waitFor("second page again", () -> shown(tv).equals(both));
        // Keeps the page number of each channel request made since the refresh: for
        // "...&page=2&page_size=18" the text between "&page=" and "&page_size" is "2". Only the
        // first two are checked, so the refresh must ask for page 1 and the next end-of-list load
        // for page 2; later requests may follow.
        List<String> pages = new ArrayList<>();
        for (String r : server.requests().subList(before, server.requests().size())) {
            if (r.contains("recommend/channel")) {
                pages.add(r.substring(r.indexOf("&page=") + 6, r.indexOf("&page_size")));
            }
        }
        assertEquals(Arrays.asList("1", "2"), pages.subList(0, 2));
    }

    @Test
    public void filterChoiceReloadsTheChannelWithThatFilter() throws Exception {
        launch(false);
        TestFragment tv = page(1);
        // The first page must be in before the filter button is used.
        AppTests.waitFor("first page", () -> shown(tv).size() == 18);
        View button = tv.getView().findViewById(R.id.btn_category);
        button.performClick();
        View select = tv.getView().findViewById(R.id.select_layout);
        assertEquals(View.VISIBLE, select.getVisibility());
        View korea = label((ViewGroup) select.findViewById(R.id.select_location_layout), "韩国");
        korea.performClick();
        // The chosen label turns selected, and the stub's 韩国 reply holds five albums, which
        // replace the list.
        assertTrue(korea.isSelected());
        List<String> expected = channelTitles("pid=tv&type=全部&area=韩国&year=全部&page=1&page_size=18");
        assertEquals(5, expected.size());
        AppTests.waitFor("韩国 albums", () -> shown(tv).equals(expected));
    }

    @Test
    public void recommendHeaderTapOpensItsChannelTabWithItsArea() throws Exception {
        launch(false);
        View row = page(0).mSuggestList.getChildAt(0);
        // The first recommend row belongs to the 国产剧 section; tapping its header switches to the
        // 电视剧 tab filtered to area 内地.
        assertEquals("国产剧", ((TextView) row.findViewById(R.id.section_title)).getText().toString());
        row.findViewById(R.id.header).performClick();
        AppTests.waitFor("电视剧 tab", () -> ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == 1);
        List<String> expected = channelTitles("pid=tv&type=全部&area=内地&year=全部&page=1&page_size=18");
        TestFragment tv = page(1);
        AppTests.waitFor("内地 albums", () -> shown(tv).equals(expected));
    }

    @Test
    public void secondBackPressWithinTheWindowFinishes() {
        launch(false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出追剧王", ShadowToast.getTextOfLatestToast());
        // Idling three seconds lets the first press's window pass, so the next press only warns
        // again; the press right after it finishes the activity and sends pingback t=14.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        AppTests.waitFor("exit pingback", () -> server.pingbacks().stream().anyMatch(p -> "14".equals(p.get("t"))));
    }

    /** Launches from the manifest's launcher intent and waits for the 推荐 rows. */
    private void launch(boolean firstLaunch) {
        // Only later launches preset the flag; a first launch leaves it unset so the app's default
        // applies.
        if (!firstLaunch) {
            PrefHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_key_first_launch", false);
        }
        // Uses the launcher intent the package manager resolves from the manifest, as a
        // home-screen tap would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorrefen");
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        AppTests.waitFor("推荐 rows", () -> page(0).mSuggestAdapter != null && page(0).mSuggestAdapter.getCount() > 0);
    }

    private TestFragment page(int i) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; the lookup
        // gives null if that page hasn't been created.
        return (TestFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private static void scrollToEnd(TestFragment f) {
        // Selecting the last row and idling the main looper lets the list's end-of-list handling
        // run before the caller starts waiting.
        f.mChannelList.setSelection(f.mChannelAdapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View label(ViewGroup row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View item = row.getChildAt(i);
            if (text.equals(((TextView) item.findViewById(R.id.channel_select_text)).getText().toString())) {
                return item;
            }
        }
        // Fails naming the missing label instead of with a later null.
        throw new AssertionError("no filter label " + text);
    }

    /**
     * Flattens the adapter's rows, in order, into one title list.
     */
    private static List<String> shown(TestFragment f) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < f.mChannelAdapter.getCount(); i++) {
            names.addAll(names(f.mChannelAdapter, i));
        }
        return names;
    }

    private static List<String> names(AmazingAdapter adapter, int position) {
        VideoPairContainer row = (VideoPairContainer) adapter.getItem(position);
        List<String> names = new ArrayList<>();
        // A row holds up to three videos; empty slots are null, as in a short last row, and are
        // skipped.
        for (VideoInfo v : new VideoInfo[] {row.getLeftVideo(), row.getMidVideo(), row.getRightVideo()}) {
            if (v != null) {
                names.add(v.mName);
            }
        }
        return names;
    }

    private List<String> channelTitles(String query) throws Exception {
        return titles(get("zhuijuwang/recommend/channel?" + query).getJSONArray("data"));
    }

    private static List<String> titles(JSONArray albums) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < albums.length(); i++) {
            titles.add(albums.getJSONObject(i).getString("albumTitle"));
        }
        return titles;
    }

    /** A reply of the stand-in, fetched the way the app asks for it. */
    private JSONObject get(String pathAndQuery) throws Exception {
        // Splits at the first '?' only; without a query the URI gets none.
        String[] pq = pathAndQuery.split("\\?", 2);
        // The multi-argument URI constructor quotes illegal characters such as spaces, and
        // toASCIIString then percent-encodes non-ASCII ones, like the Chinese filter values, in
        // UTF-8.
        URI uri = new URI("http", null, "127.0.0.1", server.port(), "/" + pq[0], pq.length > 1 ? pq[1] : null, null);
        try (InputStream in = new URL(uri.toASCIIString()).openStream()) {
            // Reads the whole reply and decodes it as UTF-8 before parsing the JSON object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
