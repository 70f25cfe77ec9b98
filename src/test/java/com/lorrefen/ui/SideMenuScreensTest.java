/*
 * Exercises the screens reached from MainActivity's side menu: follows, play records, settings
 * with feedback, radar and QR code. setUp launches MainActivity with first launch turned off, and
 * waits until the server has logged the main screen's follows request. open clicks a side item,
 * runs the main looper and checks the title, and backToMain returns to the main panel. Lists are
 * read through row and rows, which force a tall layout and leave out header and footer views. Data
 * is seeded through HttpTools or fed to RecordsParser directly, and the server's copy is read back
 * by device id.
 */
package com.lorrefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrefen.AppTests;
import com.lorrefen.R;
import com.lorrefen.data.parser.FollowCountsHelper;
import com.lorrefen.data.parser.RecordsParser;
import com.lorrefen.http.HttpTools;
import com.lorrefen.qr.CaptureActivity;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.util.sys.SystemUtils;
import com.lorrefen.widget.pullrefresh.PullToRefreshAmazingListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The side-menu screens, each opened in MainActivity's main panel from its side-menu item. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private MainActivity main;
    private String device;

    @Before
    public void setUp() {
        server = AppTests.server();
        // Turning off first launch keeps MainActivity's first-launch dialog from appearing over
        // the main screen.
        PrefHelper.putBoolean(app, "pref_key_first_launch", false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The device id is the key the tests pass to server.follows and server.records to read
        // what the server stored.
        device = SystemUtils.getDeviceId(app);
        // the main screen's start (uid, then the recommend page with its follows) has been answered
        AppTests.waitFor("the start", () -> server.requests().stream()
                .anyMatch(r -> r.startsWith("zhuijuwang/follow/get_follows")));
    }

    private void open(int sideItem, String title) {
        main.findViewById(sideItem).performClick();
        // Idling the main looper lets the screen change settle before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, text(main.findViewById(R.id.search)));
    }

    private void backToMain() {
        main.findViewById(R.id.go_side_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The main pager being present again shows that the main panel is back.
        assertNotNull(main.findViewById(R.id.pager));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private ListView list() {
        // The pull-to-refresh wrapper holds the actual ListView that rows and row read.
        return ((PullToRefreshAmazingListView) main.findViewById(R.id.lsComposer)).getRefreshableView();
    }

    /** Lays the list out and returns its row for the adapter position. */
    private View row(int position) {
        ListView list = list();
        // An exact 480 by 4000 layout is tall enough that the rows a test needs exist as child
        // views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are indexed from the first visible position and include headers; with one
        // header and nothing scrolled, position 9 is child 10.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private int rows() {
        ListAdapter a = list().getAdapter();
        // With 10 albums, one header and one footer, the adapter counts 12 and this returns 10.
        return a.getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
    }

    @Test
    public void followsShowTheServersAndDeleteUnfollowsAndLowersTheCounts() {
        HttpTools.addToFollows(app, 201);
        HttpTools.addToFollows(app, 202);
        // Giving album 201 a new episode makes it count as one update.
        server.bumpEpisode(201);
        open(R.id.side_my_follows_pannel, "我的追剧");
        AppTests.waitFor("two follows", () -> rows() == 2);
        assertEquals(2, FollowCountsHelper.getTotalCounts(app));
        assertEquals(1, FollowCountsHelper.getTotalUpdates(app));
        // rows by update time: the album with the new episode comes last, with its badge
        View updated = row(1);
        assertEquals("锦绣长歌", text(updated.findViewById(R.id.movie_text_1)));
        // The badge shows the one new episode.
        assertEquals("1", text(updated.findViewById(R.id.update_number)));

        // The right action button switches the list into edit mode, where each row shows a cancel
        // control.
        main.findViewById(R.id.right_action).performClick();
        View cancel = row(1).findViewById(R.id.movie_cancel_follows);
        assertTrue(cancel.isShown());
        cancel.performClick();
        AppTests.waitFor("one follow", () -> rows() == 1);
        // The server keeps only 202, and both totals drop: follows from 2 to 1, and updates from 1
        // to 0, because the updated album was removed.
        assertEquals(Collections.singletonList(202), server.follows(device));
        assertEquals(1, FollowCountsHelper.getTotalCounts(app));
        assertEquals(0, FollowCountsHelper.getTotalUpdates(app));
        // The adapter's cursor is captured before leaving, so the test can check it was closed
        // when the screen went away.
        Cursor shown = follows().mChannelAdapter.getCursor();
        backToMain();
        assertTrue(shown.isClosed());
    }

    private MyFollowsFragment follows() {
        // The fragment is found by its tag, and tests read its mChannelAdapter field directly.
        return (MyFollowsFragment) main.getSupportFragmentManager().findFragmentByTag("MyFollowsFragment");
    }

    /** Lays the list out to its last row while the user is scrolling, which asks for the next page. */
    private void scrollToTheEnd() {
        // Setting touch scroll first makes the next layout count as user scrolling, so reaching
        // the last row asks for the next page.
        follows().mChannelAdapter.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Row 9 is the tenth and last row of a 10-item first page.
        row(9);
    }

    @Test
    public void followsLoadTheNextPageAgainAfterAPullRefresh() {
        // Twelve follows fill a first page of 10 and a second page of 2.
        for (int album = 201; album <= 212; album++) {
            HttpTools.addToFollows(app, album);
        }
        open(R.id.side_my_follows_pannel, "我的追剧");
        AppTests.waitFor("the first page", () -> rows() == 10);
        scrollToTheEnd();
        AppTests.waitFor("the second page", () -> rows() == 12);
        PullToRefreshAmazingListView pull = main.findViewById(R.id.lsComposer);
        // A pull refresh brings the list back to page 1 only, so the rows drop back to 10.
        pull.setRefreshing();
        // The hidden loading layout marks the end of the refresh.
        AppTests.waitFor("the refresh", () -> pull.getLoadingLayoutProxy().getVisibility() == View.GONE);
        assertEquals(10, rows());
        scrollToTheEnd();
        // After the refresh, the end of the list must ask for page 2 again instead of treating it
        // as already loaded.
        AppTests.waitFor("the second page again", () -> rows() == 12);
    }

    /** A play-record reply for album albumId (a TV series), added at the given time. */
    private static String record(int albumId, long addTime) {
        // The item id is albumId * 1000 + 1, so album 202 gives "202001"; the title is "A" plus
        // the album id, which the tests check with startsWith.
        return "{\"itemId\":\"" + (albumId * 1000 + 1) + "\",\"itemNumber\":\"1\",\"albumId\":\"" + albumId
                + "\",\"channel\":\"2\",\"albumTitle\":\"A" + albumId + "\",\"itemTotalNumber\":\"40\","
                + "\"newestNumber\":\"12\",\"addTime\":\"" + addTime + "\"}";
    }

    private String section(int position) {
        View header = row(position).findViewById(R.id.header);
        // Only the first row of a day's section shows its header; the other rows return "" here.
        return header.getVisibility() == View.VISIBLE ? text(header.findViewById(R.id.section_title)) : "";
    }

    @Test
    public void recordsFallUnderTheirDayAndDeleteRemovesOne() {
        // Both records are added now, so they fall under today and only the first row carries a
        // header.
        HttpTools.addToPlaybackRecord(app, "201003", "2");
        HttpTools.addToPlaybackRecord(app, "301002", "3");
        open(R.id.side_playback_record_pannel, "播放记录");
        AppTests.waitFor("two records", () -> rows() == 2);
        assertEquals("今天", section(0));
        assertEquals("", section(1));

        // the stand-in stamps records with the time they are added: older ones come through the parser
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // today is local midnight; 12 hours before it falls under yesterday, and 3 days before
        // falls under the earlier section.
        long today = midnight.getTimeInMillis();
        // The parser is given a reply with a success code and the two older records.
        RecordsParser.instance().parser(app, "{\"code\":\"A00000\",\"data\":["
                + record(202, today - 12 * 3600000L) + "," + record(203, today - 3 * 86400000L) + "]}");

        main.findViewById(R.id.right_action).performClick();
        // Deleting row 0 leaves three rows: the remaining today record plus the two parsed ones.
        row(0).findViewById(R.id.movie_cancel_records).performClick();
        AppTests.waitFor("three records", () -> rows() == 3);
        // Only 201003 stays on the server, so the deleted row was the 301002 record.
        assertEquals(Collections.singletonList(201003), server.records(device));
        assertEquals(Arrays.asList("今天", "昨天", "更早"), Arrays.asList(section(0), section(1), section(2)));
        assertTrue(text(row(1).findViewById(R.id.movie_text_1)).startsWith("A202"));
        assertTrue(text(row(2).findViewById(R.id.movie_text_1)).startsWith("A203"));
        backToMain();
    }

    @Test
    public void recordsLoadTheNextPageAtTheListEnd() {
        for (int album = 201; album <= 212; album++) {
            // The int arithmetic runs before the string concatenation, so album 201 gives
            // "201001".
            HttpTools.addToPlaybackRecord(app, album * 1000 + 1 + "", "2");
        }
        open(R.id.side_playback_record_pannel, "播放记录");
        AppTests.waitFor("the first page", () -> rows() == 10);
        // Laying out row 9 reaches the end of the list and asks for page 2.
        row(9);
        AppTests.waitFor("the second page", () -> rows() == 12);
        // a pull refresh puts page 1 back; the end of the list then asks for page 2 again
        ((PullToRefreshAmazingListView) main.findViewById(R.id.lsComposer)).setRefreshing();
        AppTests.waitFor("the refresh", () -> rows() == 10);
        row(9);
        AppTests.waitFor("the second page again", () -> rows() == 12);
    }

    @Test
    public void recordsFollowAnAlbumOfChannelZeroAndShowARefusedFollow() {
        long now = System.currentTimeMillis();
        RecordsParser.instance().parser(app, "{\"code\":\"A00000\",\"data\":["
                + record(203, now).replace("\"channel\":\"2\"", "\"channel\":\"0\"") + ","
                + record(999, now - 1000) + "]}");   // 999 is not in the server's catalogue
        open(R.id.side_playback_record_pannel, "播放记录");
        AppTests.waitFor("two records", () -> rows() == 2);
        row(0).findViewById(R.id.movie_add_follow).performClick();
        AppTests.waitFor("the follow", () -> server.follows(device).contains(203));

        row(1).findViewById(R.id.movie_add_follow).performClick();
        AppTests.waitFor("the refusal", () -> "加入追剧失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, row 1 keeps its add label.
        assertEquals("加入追剧", text(row(1).findViewById(R.id.movie_add_follow)));
    }

    @Test
    public void settingsKeepABoxOffAndSendFeedback() {
        open(R.id.side_settings_pannel, "设置");
        CheckBox wifi = main.findViewById(R.id.check_box_wifi);
        // The Wi-Fi-only box starts checked, matching the default that the playback tests depend
        // on.
        assertTrue(wifi.isChecked());
        wifi.performClick();
        main.findViewById(R.id.check_box_puah).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Toggling the push box schedules an alarm whose pending intent carries the CHECK_PUSH
        // action.
        assertEquals("com.lorrefen.CHECK_PUSH",
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
        backToMain();
        // Reopening the screen shows both toggled boxes in their new state, so the changes were
        // kept.
        open(R.id.side_settings_pannel, "设置");
        assertFalse(((CheckBox) main.findViewById(R.id.check_box_wifi)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.check_box_puah)).isChecked());
        CheckBox home = main.findViewById(R.id.settings_auto_to_home);
        home.performClick();
        main.findViewById(R.id.settings_auto_to_follows).performClick();
        // After tapping auto-to-home and then auto-to-follows, the home box ends unchecked, and
        // its preference reads false even though true is the fallback.
        assertFalse(home.isChecked());
        assertFalse(PrefHelper.getBoolean(app, "pref_key_auto_add_home", true));

        main.findViewById(R.id.feedback_submit).performClick();
        // An empty box is refused with a toast.
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.feedback_edit_text)).setText("播放卡顿");
        main.findViewById(R.id.feedback_submit).performClick();
        AppTests.waitFor("the feedback", () -> !server.feedbacks().isEmpty());
        // The server received exactly the one feedback text.
        assertEquals(Arrays.asList("播放卡顿"), server.feedbacks());
    }

    @Test
    public void feedbackStopsAtAThousandCharacters() {
        open(R.id.side_settings_pannel, "设置");
        EditText box = main.findViewById(R.id.feedback_edit_text);
        String hundred = String.join("", Collections.nCopies(100, "卡"));
        // Ten copies of a 100-character string fill the box to exactly 1000 characters.
        box.setText(String.join("", Collections.nCopies(10, hundred)));
        box.setSelection(1000);
        box.getText().insert(1000, "顿");                        // typed at the end
        // The typed character is refused, the length stays 1000 and one toast is shown.
        assertEquals(1000, box.length());
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        box.setText(hundred);
        box.setSelection(100);
        // Pasting 1500 characters after 100 would make 1600; the box keeps 1000 and shows a second
        // toast, so shownToastCount reaches 2.
        box.getText().insert(100, String.join("", Collections.nCopies(15, hundred)));   // pasted
        assertEquals(1000, box.length());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void feedbackTheServerDidNotTakeStaysInTheBox() {
        // Making the feedback path fail drives the screen's failure branch.
        server.fail("zhuijuwang/feedback/fb");
        open(R.id.side_settings_pannel, "设置");
        EditText box = main.findViewById(R.id.feedback_edit_text);
        box.setText("播放卡顿");
        main.findViewById(R.id.feedback_submit).performClick();
        AppTests.waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("反馈信息提交失败", ShadowToast.getTextOfLatestToast());
        // After a failed send the text stays in the box, so it can be submitted again.
        assertEquals("播放卡顿", text(box));
    }

    @Test
    public void radarAndQrScreensOpenAndReturn() {
        open(R.id.side_video_radar_pannel, "视频雷达");
        backToMain();
        open(R.id.side_QR_code_pannel, "二维码");
        main.findViewById(R.id.btn_scan_start).performClick();
        // The scan button starts CaptureActivity; the start is read from the shadow instead of
        // being launched.
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back from the QR screen returns to the main panel without using the side-menu button.
        main.onBackPressed();
        assertNotNull(main.findViewById(R.id.pager));
    }
}
