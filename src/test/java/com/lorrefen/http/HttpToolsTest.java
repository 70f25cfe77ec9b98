/*
 * Runs HttpTools requests against the stub server from AppTests.server() and passes the replies to
 * the app's parsers, checking the rows they store; setUp fetches the server and the application
 * context before each test. Further tests cover the pingback sent to the same server,
 * MyHttpClient's handling of error replies and its connection pool, BitmapLruCache's size
 * accounting for written entries, and StringUtil's number and time texts.
 */
package com.lorrefen.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.lorrefen.AppTests;
import com.lorrefen.data.BaseData;
import com.lorrefen.data.parser.ChannelParser;
import com.lorrefen.data.parser.FollowPushParser;
import com.lorrefen.data.parser.SuggestionParser;
import com.lorrefen.db.table.ChannelTable;
import com.lorrefen.db.table.FollowsTable;
import com.lorrefen.util.cache.BitmapLruCache;
import com.lorrefen.util.net.MyHttpClient;
import com.lorrefen.util.string.StringUtil;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.BasicHttpParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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

    /**
     * Reads the named column of every remaining row with moveToNext, which on a fresh cursor
     * starts at the first row, then closes the cursor, so the caller can't reuse it afterwards.
     */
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
        // The stub server answers this filter with albums that the assertion below expects stored
        // as exactly 203 and 212, read back in albumId order.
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
        // Follows album 305 on the server first, so page 1 of the follow list has it as its first
        // item and the parser stores it as the only FollowsTable row.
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
        // Takes the last recorded pingback, so ones sent earlier in the run don't matter; its a
        // parameter must be followkingsrch and s3 the searched text as sent.
        Map<String, String> event = server.pingbacks().get(server.pingbacks().size() - 1);
        assertEquals("followkingsrch", event.get("a"));
        assertEquals("长安", event.get("s3"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the bitmap is compressed as on a device
    public void errorRepliesFreeTheirConnectionAndCachedBitmapsAreRecordedWhole() {
        MyHttpClient.initCache(context);
        MyHttpClient.getHttpClient(new BasicHttpParams());
        // more 404s than the pool has connections; each must hand its connection back
        for (int i = 0; i < 11; i++) {
            assertNull(MyHttpClient.getforCache(get(server.base() + "missing")));
        }
        // This request only gets a connection if every 404 above handed its own back; with the
        // one-second wait set in get(), an exhausted pool makes the call fail instead of hanging.
        assertTrue(MyHttpClient.getforCache(get(server.base() + "search/hotquery")).contains("\"data\""));

        BitmapLruCache cache = BitmapLruCache.getInstance(context, new BitmapLruCache.BitmapCacheParams());
        // Read before the put so the difference covers this entry alone; it must equal the length
        // of the file written, so the size counts the stored compressed bytes.
        long before = cache.getCacheSize();
        cache.put("httptoolstest", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        File entry = cache.getCacheFile("httptoolstest");
        assertTrue(entry.length() > 0);
        assertEquals(entry.length(), cache.getCacheSize() - before);
    }

    private static HttpGet get(String url) {
        // ConnManagerParams.setTimeout bounds how long the request waits for a pooled connection,
        // here 1000 ms.
        HttpGet get = new HttpGet(url);
        ConnManagerParams.setTimeout(get.getParams(), 1000);
        return get;
    }

    @Test
    public void timeAndPercentTextReadsBack() {
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma, yet getPercent(1, 3) must still return
        // exactly 0.33f; the finally block restores the previous default so later tests see it.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(0.33f, StringUtil.getPercent(1, 3), 0f);
            // Float division by zero gives Infinity rather than throwing.
            assertTrue(Float.isInfinite(StringUtil.getPercent(1, 0)));
        } finally {
            Locale.setDefault(locale);
        }
        Calendar c = Calendar.getInstance();
        c.set(2014, Calendar.JUNE, 3, 14, 35, 20);
        // The seconds are dropped: 14:35:20 reads as 14:35.
        assertEquals("14:35", StringUtil.getHourMinute(c.getTime()));
        String format = "yyyy-MM-dd HH:mm:ss";
        String halfMinuteAgo = new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() - 30000));
        // The formatted time loses its milliseconds and time passes before getDate runs, so the
        // text may count 30 or 31 seconds.
        assertTrue(StringUtil.getDate(halfMinuteAgo, format).matches("3[01]秒前"));
    }
}
