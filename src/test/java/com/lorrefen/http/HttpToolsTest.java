package com.lorrefen.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lorrefen.AppTests;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.parser.ChannelParser;
import com.lorrefen.data.parser.FollowPushParser;
import com.lorrefen.data.parser.SuggestionParser;
import com.lorrefen.db.table.ChannelTable;
import com.lorrefen.db.table.FollowsTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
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
        // a success reply without its data array brings no albums
        assertFalse(ChannelParser.instance().parser(context, "{\"code\":\"A00000\"}", 1).isHasData());
    }

    @Test
    public void recommendReplyIsStoredWithoutANetError() {
        BaseData data = SuggestionParser.instance().parser(context, HttpTools.getSuggestionStr(context));
        assertTrue(data.isHasData());
        assertFalse(data.isNetError());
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
}
