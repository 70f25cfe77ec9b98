package com.lorrefen.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lorrefen.AppTests;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.parser.ChannelParser;
import com.lorrefen.data.parser.FollowPushParser;
import com.lorrefen.db.table.ChannelTable;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.util.string.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = AppTests.server();
        context = RuntimeEnvironment.getApplication();
    }

    private List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndex(name)));
        }
        c.close();
        return values;
    }

    @Test
    public void channelFilterStoresExactlyTheMatchingAlbums() {
        String reply = HttpTools.getChannelStr(context, "tv", "悬疑", "全部", "2014", 1, 18);
        BaseData data = ChannelParser.instance().parser(context, reply, 1);
        assertTrue(data.isHasData());
        Cursor c = context.getContentResolver().query(ChannelTable.URL, null, null, null, "albumId asc");
        assertEquals("[203, 212]", column(c, "albumId").toString());
    }

    @Test
    public void addedFollowComesBackAndIsStored() {
        HttpTools.addToFollows(context, 305);
        String reply = HttpTools.getFollowListStr(context, 1, 10, 0);
        BaseData data = FollowPushParser.instance().parser(context, reply);
        assertEquals("305", ((Map<?, ?>) data.getListData().get(0)).get("albumId"));
        Cursor c = context.getContentResolver().query(FollowsTable.URL, null, null, null, null);
        assertEquals("[305]", column(c, "albumId").toString());
    }

    @Test
    public void pingbackReachesTheConfiguredHost() {
        PingbackTools.pingbackSearch(context, "长安");
        Map<String, String> event = server.pingbacks().get(server.pingbacks().size() - 1);
        assertEquals("followkingsrch", event.get("a"));
        assertEquals("长安", event.get("s3"));
    }

    @Test
    public void timeAndPercentTextReadsBack() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(0.33f, StringUtil.getPercent(1, 3), 0f);
            assertTrue(Float.isInfinite(StringUtil.getPercent(1, 0)));
        } finally {
            Locale.setDefault(locale);
        }
        Calendar c = Calendar.getInstance();
        c.set(2014, Calendar.JUNE, 3, 14, 35, 20);
        assertEquals("14:35", StringUtil.getHourSecond(c.getTime()));
        String format = "yyyy-MM-dd HH:mm:ss";
        String halfMinuteAgo = new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() - 30000));
        assertTrue(StringUtil.getDate(halfMinuteAgo, format).matches("3[01]秒前"));
    }
}
