/*
 * Drives the album detail screen and the playback screen end to end in Robolectric, against a
 * StubServer fetched in setUp. Each test builds an activity from the intent that detail() or
 * player() prepares, then waits with AppTests.waitFor for the asynchronous replies. It then checks
 * views, the follows content provider, the follow-count helper and the request log the server
 * keeps. The text and followRows helpers read the activity field, which open or the test itself
 * sets, while grid also needs the pager, which only open assigns. Started activities are read back
 * from the shadow activity, except where a test builds the player itself.
 */
package com.lorrefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrefen.AppTests;
import com.lorrefen.R;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;
import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.util.pref.PrefHelper;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The album detail screen, and the player it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")   // a phone screen, tall enough for the episode pages
public class MovieDetailFragmentTest {

    private StubServer server;
    /**
     * The activity under test; open assigns it, and some tests build it directly with their own
     * intent.
     */
    private Activity activity;
    /**
     * Assigned only by open, so grid works only after open has run in the same test.
     */
    private ViewPager pager;

    @Before
    public void setUp() {
        server = AppTests.server();
    }

    /** The detail's start intent with its layout, as every entry builds it. */
    private static Intent detail() {
        // Only the layout id travels in the fragment arguments bundle; albumId, channel and the
        // other keys are added by callers as intent extras.
        Bundle b = new Bundle();
        b.putInt("layout", R.layout.movie_detail_layout);
        return SingleFragmentHelper.getStartIntent(RuntimeEnvironment.getApplication(),
                MovieDetailFragment.class.getName(), "MovieDetailFragment", null, b, SingleFragmentActivity.class);
    }

    /** Opens the detail as a push notification does (layout, albumId and channel), and waits for it. */
    private void open(int albumId, int channel) {
        Intent intent = detail();
        intent.putExtra("albumId", albumId);
        intent.putExtra("channel", channel);
        // setup() drives the activity through create, start and resume before the pager is looked
        // up.
        activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        // Waiting for the pager's adapter, rather than a fixed delay, lets the asynchronous detail
        // reply arrive before tests read text or pages.
        AppTests.waitFor("episode pages", () -> pager.getAdapter() != null);
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The episode grid of the page whose first cell is the given episode. */
    private GridView grid(int firstEpisode) {
        // Only pages the ViewPager has already created are its children, so a page far from the
        // current one may not be found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.video_set_grid);
            // Each page's adapter holds maps whose "order" value is an episode number; the
            // newest-first page "30-21" starts at 30, so grid(30) finds it and grid(20) finds the
            // next.
            if (((Map<?, ?>) grid.getAdapter().getItem(0)).get("order").equals(firstEpisode)) {
                return grid;
            }
        }
        // Reached when no created page starts at that number, so the test fails with the number in
        // its message.
        throw new AssertionError("no page starting at " + firstEpisode);
    }

    private int followRows(int albumId) {
        // An empty projection is enough because only the row count matters; the album id goes in
        // as a string bind argument.
        Cursor c = activity.getContentResolver().query(FollowsTable.URL, new String[] {}, "albumId=?",
                new String[] {"" + albumId}, null);
        try {
            return c.getCount();
        } finally {
            // Closing in finally releases the cursor even if getCount throws.
            c.close();
        }
    }

    private long requests(String start) {
        // Counts logged request paths by prefix, so the query parameters after the prefix may
        // differ; every follow add counts, whatever album it names.
        return server.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    /** Starts the player on the album's first episode with its follow button, allowed on mobile data. */
    private ActivityController<PlaybackActivity> player(int albumId, int channel) {
        // With the Wi-Fi-only preference off, the player accepts Robolectric's default mobile
        // network instead of finishing, which is what happens in
        // wifiOnlySettingRefusesPlaybackOnMobileData when the preference is left on.
        PrefHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_key_wifi", false);
        Intent intent = SingleFragmentHelper.getStartIntent(RuntimeEnvironment.getApplication(),
                PlaybackFragment.class.getName(), "PlaybackFragment", null, null, PlaybackActivity.class);
        // The link names the first episode as the album id times 1000 plus 1: album 201 gives
        // play/201001.html, which the retry test expects the web view to load.
        intent.putExtra("itemLink", server.base() + "play/" + (albumId * 1000 + 1) + ".html");
        intent.putExtra("albumId", albumId);
        intent.putExtra("albumIds", albumId);
        intent.putExtra("channel", channel);
        intent.putExtra("showAddfollow", true);
        // Returns the controller rather than the activity, so callers can drive pause, resume,
        // stop and destroy themselves.
        return Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
    }

    @Test
    public void openedByAlbumIdShowsInfoAndEpisodePagesNewestFirst() {
        open(201, 2);
        assertEquals("锦绣长歌", text(R.id.search));
        assertEquals("导演：张天野", text(R.id.movie_director));
        assertEquals("集数：45", text(R.id.movie_total));
        assertEquals("地区：内地/2014", text(R.id.movie_area));
        assertEquals("更新至30集", text(R.id.movie_desc));
        assertEquals("绣坊之女卷入宫廷风云，以一针一线改写命运。", text(R.id.movie_video_summary));

        // The indicator's first child holds one TextView per tab, and they are read in order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Pages run newest first: the first page covers 30 down to 21 and the second 20 down to 1,
        // so their grids hold 10 and 20 cells.
        assertEquals(Arrays.asList("30-21", "20-1"), titles);
        assertEquals(10, grid(30).getAdapter().getCount());
        assertEquals(20, grid(20).getAdapter().getCount());
    }

    @Test
    public void leavingASearchEntryBeforeItsDetailArrivesDropsTheReply() {
        // A search entry carries a document id instead of an album id, and the detail is fetched
        // by that id.
        Intent intent = detail();
        intent.putExtra("search", true);
        intent.putExtra("docId", "doc201");
        intent.putExtra("channel", 2);
        synchronized (server) {   // the stand-in answers nothing until the screen is gone
            // The whole lifecycle runs while the server's lock is held, so the screen is destroyed
            // before any reply can arrive.
            activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().pause().stop().destroy().get();
        }
        AppTests.waitForQueuedTasks();   // the detail fetch has ended and posted its reply
        // Exactly one detail request was made for the document, so building and tearing down the
        // screen did not fetch it twice.
        assertEquals(1, requests("zhuijuwang/album/get_album_info?docid=doc201"));
        assertEquals("", text(R.id.movie_director));   // the reply did not fill the screen that was left
    }

    @Test
    public void followStoresTheRowAndRaisesTheCountUnfollowUndoesBothOnce() {
        Context context = RuntimeEnvironment.getApplication();
        FollowCountsHelper.initFollowCountsTable(context, 2, 0);   // as MainActivity leaves it
        open(203, 2);
        TextView follow = (TextView) activity.findViewById(R.id.movie_add_follow);
        assertEquals("加入追剧", follow.getText().toString());

        follow.performClick();
        // Waiting on the label, rather than asserting right after the click, gives the follow
        // request time to return.
        AppTests.waitFor("follow", () -> "取消追剧".equals(follow.getText().toString()));
        assertEquals(1, followRows(203));
        // The table starts at 2; following raises the total to 3, and unfollowing below brings it
        // back to 2.
        assertEquals(3, FollowCountsHelper.getTotalCounts(context));
        // One add request shows the click sent the follow once.
        assertEquals(1, requests("zhuijuwang/follow/add?"));

        follow.performClick();
        AppTests.waitFor("unfollow", () -> "加入追剧".equals(follow.getText().toString()));
        assertEquals(0, followRows(203));
        assertEquals(2, FollowCountsHelper.getTotalCounts(context));
        // The delete must name album 203 in its aid parameter, not just be any delete.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("zhuijuwang/follow/delete?")
                && r.contains("aid=203")));
    }

    @Test
    public void followRefusedByTheServerKeepsTheButtonToAdd() {
        Intent intent = detail();
        intent.putExtra("albumId", 299);   // an album the server does not have, e.g. from an old shortcut
        intent.putExtra("channel", 2);
        activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        // Instead of open's pager check, this waits for the progress panel to hide before the
        // follow button is clicked.
        AppTests.waitFor("the detail reply", () -> !activity.findViewById(R.id.progress_layout).isShown());
        TextView follow = (TextView) activity.findViewById(R.id.movie_add_follow);
        follow.performClick();
        AppTests.waitFor("the follow reply", () -> ShadowToast.getTextOfLatestToast() != null);
        // A refusal shows the failure toast and leaves both the button label and the follows table
        // unchanged.
        assertEquals("加入追剧失败", ShadowToast.getTextOfLatestToast());
        assertEquals("加入追剧", follow.getText().toString());
        assertEquals(0, followRows(299));
    }

    /** Plays the episode tapped, then the same one from the play button, in a player on Wi-Fi. */
    @Test
    public void playOpensThePlayerOnTheEpisodeAndRecordsItBackTwiceCloses() {
        open(201, 2);
        GridView grid = grid(30);
        // The newest page has 10 cells, so the wait ends once all of them are laid out as
        // children.
        AppTests.waitFor("laid-out cells", () -> grid.getChildCount() == 10);
        // Position 5 on a page that starts at 30 and counts down is episode 30 - 5 = 25, which
        // gives video id 201 * 1000 + 25 = 201025.
        grid.performItemClick(grid.getChildAt(5), 5, 5);             // episode 25
        shadowOf(Looper.getMainLooper()).idle();                     // the grid lays its cells out again
        for (int i = 0; i < 10; i++) {
            // After the relayout, only the tapped cell may show as selected.
            assertEquals("cell " + i, i == 5, grid.getChildAt(i).findViewById(R.id.set_number).isSelected());
        }
        // getNextStartedActivity returns the oldest start not yet read, so this reads the tap's
        // intent and the next call reads the play button's.
        Intent fromTap = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.base() + "play/201025.html", fromTap.getStringExtra("itemLink"));

        // The play button reuses the episode last tapped, not the first one.
        activity.findViewById(R.id.movie_playback).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(server.base() + "play/201025.html", played.getStringExtra("itemLink"));
        // One record is added for the tap and one for the play button, and both name vid 201025.
        AppTests.waitFor("both records", () -> requests("zhuijuwang/record/add?") == 2);
        assertEquals(2, server.requests().stream().filter(r -> r.contains("vid=201025")).count());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network lets the player start, because the Wi-Fi-only preference is
        // not changed in this test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity player = Robolectric.buildActivity(PlaybackActivity.class, played).setup().get();
        WebView web = (WebView) player.findViewById(R.id.webview);
        assertEquals(server.base() + "play/201025.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("锦绣长歌", ((TextView) player.findViewById(R.id.play_name)).getText().toString());

        player.onBackPressed();
        // The first back press only warns with a toast, and the second one finishes the player.
        assertFalse(player.isFinishing());
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerFollowsAnAlbumOfChannelZeroAndKeepsTheButtonWhenTheServerRefuses() {
        // Channel 0 albums can be followed from the player; the label changes and a success toast
        // appears.
        TextView follow = (TextView) player(203, 0).get().findViewById(R.id.add_follow);
        follow.performClick();
        AppTests.waitFor("the follow", () -> "已追剧".equals(follow.getText().toString()));
        assertEquals("成功加入追剧", ShadowToast.getTextOfLatestToast());

        // A second player, for an album the server lacks, gets the failure toast and keeps its add
        // label.
        TextView refused = (TextView) player(999, 2).get().findViewById(R.id.add_follow);   // not in the catalogue
        refused.performClick();
        AppTests.waitFor("the refusal", () -> "加入追剧失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加入追剧", refused.getText().toString());
    }

    /** Offline at the start, the player loads on a tap of the no-network panel and then keeps the page. */
    @Test
    public void playerLoadsOnRetryResumesThePageAndReportsEachPlayTimeOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network is saved so that it can be put back after the offline start.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network the player shows its no-network panel instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<PlaybackActivity> player = player(201, 2);
        View noNet = player.get().findViewById(R.id.no_network_indicator);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        // Restoring the network before the tap lets the retry load play/201001.html, the first
        // episode of album 201.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        noNet.performClick();
        WebView web = (WebView) player.get().findViewById(R.id.webview);
        assertEquals(server.base() + "play/201001.html", shadowOf(web).getLastLoadedUrl());
        player.pause().resume();
        // Pausing and resuming the player resumes its web view.
        assertTrue(shadowOf(web).wasOnResumeCalled());   // not loaded again

        player.pause().stop().destroy();
        AppTests.waitForQueuedTasks();   // the player's play-time reports
        // Exactly two pingbacks with t set to 13 are expected for the whole run, so the repeated
        // lifecycle calls must not add more.
        assertEquals(2, server.pingbacks().stream().filter(p -> "13".equals(p.get("t"))).count());
    }

    @Test
    public void wifiOnlySettingRefusesPlaybackOnMobileData() {
        // There is no player() call here, so the Wi-Fi-only preference keeps its default.
        open(201, 2);
        activity.findViewById(R.id.movie_playback).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        // Robolectric's default network is mobile data; the setting is on by default
        Activity player = Robolectric.buildActivity(PlaybackActivity.class, played).setup().get();
        // On mobile data with the setting on, the player finishes at once and shows the Wi-Fi-only
        // toast.
        assertTrue(player.isFinishing());
        assertEquals("仅wifi情况下可以播放！", ShadowToast.getTextOfLatestToast());
    }
}
