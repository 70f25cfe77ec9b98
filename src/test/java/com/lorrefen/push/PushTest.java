/*
 * Runs the follow-update push check end to end against the stub server: three albums are followed,
 * two get a new episode, and the CHECK_PUSH broadcast is sent. The receiver starts
 * PushIntentService with RUN_PUSH_CHECKING, and handling that intent stores the updated follows,
 * posts one notification per update and schedules the next CHECK_PUSH alarm. Tapping the drama's
 * notification then opens SingleFragmentActivity showing that album's MovieDetailFragment.
 */
package com.lorrefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lorrefen.AppTests;
import com.lorrefen.R;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.http.HttpTools;
import com.lorrefen.ui.MovieDetailFragment;
import com.lorrefen.util.pref.PrefHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void checkBroadcastStoresUpdatedFollowsAndNotifiesEach() {
        StubServer server = AppTests.server();
        Application app = RuntimeEnvironment.getApplication();
        HttpTools.addToFollows(app, 203);
        HttpTools.addToFollows(app, 401);
        HttpTools.addToFollows(app, 202);
        // Only 203 and 401 change; 202 stays as it was, and the assertions below expect no row for
        // it.
        server.bumpEpisode(203);
        server.bumpEpisode(401);
        PrefHelper.putBoolean(app, "pref_key_push", true);

        app.sendBroadcast(new Intent(PushReceiver.CHECK_PUSH));
        // Idling the main looper delivers the broadcast; Robolectric records the started service
        // without running it, so the test builds it and calls onHandleIntent with that same
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushIntentService.RUN_PUSH_CHECKING, start.getAction());
        Robolectric.buildService(PushIntentService.class, start).create().get().onHandleIntent(start);

        Cursor c = app.getContentResolver().query(FollowsTable.URL, null, null, null, "albumId asc");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("203", c.getString(c.getColumnIndex("albumId")));
        // One bump gives a push number of 1.
        assertEquals("1", c.getString(c.getColumnIndex("pushNumber")));
        c.close();

        // Keyed by title, so the two notifications must have distinct titles to count as two.
        Map<String, Notification> notes = new HashMap<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notes.put(n.extras.getString(Notification.EXTRA_TITLE), n);
        }
        assertEquals(2, notes.size());
        Notification tv = notes.get("你的追剧 长安夜行录 更新了！");
        assertEquals("更新至13集了哦~", tv.extras.getString(Notification.EXTRA_TEXT));
        // The variety album's text names a dated issue where the drama's gives an episode count.
        assertEquals("更新至2014-08-05期了哦~", notes.get("你的追剧 星光大舞台 更新了！").extras.getString(Notification.EXTRA_TEXT));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(PushReceiver.CHECK_PUSH, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());

        // The tap's saved intent is launched directly; the test then waits for the album title to
        // load into the R.id.search view.
        Intent tap = shadowOf(tv.contentIntent).getSavedIntent();
        FragmentActivity detail = Robolectric.buildActivity(SingleFragmentActivity.class, tap).setup().get();
        AppTests.waitFor("album title", () -> "长安夜行录".contentEquals(((TextView) detail.findViewById(R.id.search)).getText()));
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("MovieDetailFragment") instanceof MovieDetailFragment);
    }
}
