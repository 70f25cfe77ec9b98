/*
 * Wraps one shared Apache HttpClient and a DiskLruCache of GET responses keyed by the MD5 of the
 * request URI. getHttpClient builds the client once, with a thread-safe connection pool, gzip
 * interceptors, a retry policy and a keep-alive policy; later calls only replace its params.
 * getforCache sends a conditional GET: a cached Last-Modified value goes out as If-Modified-Since,
 * a 304 is answered from the cache, and a new 200 body is stored with its Last-Modified. initCache
 * and getHttpClient must both run before getforCache, which reads the static cache and httpclient
 * fields directly.
 */
package com.lorrefen.util.net;

import android.content.Context;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lorrefen.util.string.Charsets;
import com.lorrefen.util.string.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MyHttpClient {
    private static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    private static final String LAST_MODIFIED = "Last-Modified";

    /**
     * 最大连接数
     */
    private static int maxTotalConnections = 10;
    /**
     * 每个路由的最大连接数
     */
    private static int maxPerRouter = 20;
    /**
     * 从连接池获取连接的超时时间
     */
    private static final long connection_timeout = 30000;

    /**
     * Highest executionCount that may still be retried; with 1, a failing request is sent at most
     * twice.
     */
    private static final int retryCount = 1;

    /**
     * Upper size of the response cache in bytes, 10 MB, passed to DiskLruCache.open.
     */
    private static final long httpCacheSize = 10 * 1024 * 1024;

    /**
     * Each cache entry holds two values: index 0 is the Last-Modified text and index 1 the
     * response body. The INT_ names are used when reading those indices and the ENTRY_ names when
     * writing them.
     */
    private static final int INT_MODIFIED_SINCE = 0;
    private static final int INT_ENTRY = 1;
    private static final int ENTRY_METADATA = 0;
    private static final int ENTRY_BODY = 1;
    private static final int ENTRY_COUNT = 2;

    /**
     * Passed to DiskLruCache.open as the app version; the library discards the stored cache when
     * it differs from the one in the journal.
     */
    private static final int VERSION = 201202;

    private static String TAG = "NeteaseHttpClient";

    /**
     * Built lazily by getHttpClient and shared by all callers.
     */
    private static DefaultHttpClient httpclient = null;

    private MyHttpClient() {
    }

    /**
     * Logs each header as "name:value"; a null array logs nothing.
     */
    public static void printHeader(Header[] headers) {
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                print(header.getName() + ":" + header.getValue());
            }
        }
    }

    private static void print(String str) {
        Log.i(TAG, str);
    }

    /**
     * Shared response cache; it stays null until initCache succeeds, and is opened again when
     * found closed.
     */
    private static DiskLruCache cache;

    public static DiskLruCache getCache(Context mContext) {
        initCache(mContext);
        return cache;
    }

    /**
     * The uri is hashed the same way as in handlerStatusCode, so this removes exactly the entry a
     * GET of that uri would use; any failure is only logged.
     */
    public static void removeCache(Context mContext, String uri) {
        try {
            DiskLruCache cache = getCache(mContext);
            cache.remove(getkeyByURI(uri));
            cache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens in the app's internal cache directory; if open throws IOException, the field keeps its
     * previous value.
     */
    public static void initCache(Context mContext) {
        try {
            if (cache == null) {
                cache = DiskLruCache.open(mContext.getCacheDir(), VERSION, ENTRY_COUNT, httpCacheSize);
            }
            if (cache.isClosed()) {
                cache = DiskLruCache.open(mContext.getCacheDir(), VERSION, ENTRY_COUNT, httpCacheSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * params shapes the pool only on the first call. Later calls replace the client's params,
     * while the pool, schemes and interceptors from the first build stay.
     */
    public synchronized static DefaultHttpClient getHttpClient(final HttpParams params) {

        if (httpclient == null) {

            // http uses plain sockets on port 80 and https uses the default SSL factory on port
            // 443.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));
            // Here the timeout is how long a request waits for a free pooled connection, 30
            // seconds.
            ConnManagerParams.setTimeout(params, connection_timeout);

            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(maxPerRouter);
            ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
            // With 10 total and 20 per route, the total of 10 is the limit reached first.
            ConnManagerParams.setMaxTotalConnections(params,
                    maxTotalConnections);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);

            httpclient = new DefaultHttpClient(conMgr, params);

            httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context)
                        throws HttpException, IOException {
                    // Gzip is requested only when the caller has not set its own Accept-Encoding.
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                }
            });
            httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
                @Override
                public void process(HttpResponse response, HttpContext context)
                        throws HttpException, IOException {
                    final HttpEntity entity = response.getEntity();
                    if (entity == null) {
                        return;
                    }
                    // Only a gzip content coding causes unwrapping; other codings leave the entity
                    // as sent, and the first gzip element found ends the scan.
                    final Header ceheader = entity.getContentEncoding();
                    if (ceheader != null) {
                        HeaderElement[] codecs = ceheader.getElements();
                        for (int i = 0; i < codecs.length; i++) {
                            if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                response.setEntity(new GzipDecompressingEntity(
                                        response.getEntity()));
                                return;
                            }
                        }
                    }
                }
            });
            HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler() {

                @Override
                public boolean retryRequest(IOException exception,
                                            int executionCount, HttpContext context) {
                    boolean rtn = true;
                    // executionCount counts the attempts made so far; once it passes retryCount,
                    // nothing is retried.
                    if (executionCount > retryCount) {
                        return false;
                    }
                    // The three timeout-type exceptions are checked before the request type, so
                    // they are retried even for requests with a body; any other IOException is
                    // retried only for requests without one.
                    if (exception instanceof NoHttpResponseException) {
                        return true;
                    } else if (exception instanceof SocketTimeoutException) {
                        return true;
                    } else if (exception instanceof ConnectTimeoutException) {
                        return true;
                    }
                    HttpRequest request = (HttpRequest) context
                            .getAttribute(ExecutionContext.HTTP_REQUEST);

                    // 带请求体的请求不是幂等的，不重试
                    if (request instanceof HttpEntityEnclosingRequest) {
                        rtn = false;
                    }

                    return rtn;
                }

            };

            httpclient.setHttpRequestRetryHandler(myRetryHandler);

            // Keep-alive of 20 seconds, used when the response gives no usable Keep-Alive timeout.
            final long defaultKeepAlive = 20 * 1000;
            httpclient
                    .setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
                        public long getKeepAliveDuration(HttpResponse response,
                                                         HttpContext context) {
                            HeaderElementIterator it = new BasicHeaderElementIterator(
                                    response
                                            .headerIterator(HTTP.CONN_KEEP_ALIVE));
                            while (it.hasNext()) {
                                HeaderElement he = it.nextElement();
                                String param = he.getName();
                                String value = he.getValue();
                                if (value != null
                                        && param.equalsIgnoreCase("timeout")) {
                                    try {
                                        // The timeout is in seconds: "timeout=5" gives 5000 ms,
                                        // and a non-numeric value falls back to the default.
                                        return Long.parseLong(value) * 1000;
                                    } catch (Exception e) {
                                        return defaultKeepAlive;
                                    }
                                }
                            }
                            return defaultKeepAlive;
                        }
                    });
        } else {
            httpclient.setParams(params);
        }

        return httpclient;
    }

    public static class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            // Each getContent call opens a new GZIPInputStream over the wrapped stream, which
            // decompresses as it is read.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // -1 marks the length as unknown, because any length the server sent counts the
            // compressed bytes.
            return -1;
        }
    }

    /**
     * Trims the pool by closing expired connections and connections idle for more than 20 seconds;
     * the client stays usable.
     */
    public static void releaseNeteaseHttpClient() {
        if (httpclient != null) {
            ClientConnectionManager conmanager = httpclient
                    .getConnectionManager();
            if (conmanager != null) {
                conmanager.closeExpiredConnections();
                conmanager.closeIdleConnections(
                        20,
                        TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Returns null for a null request, otherwise whatever handlerStatusCode yields.
     */
    public static String getforCache(HttpGet httpGet) {
        String result = null;
        if (httpGet != null) {
            result = handlerStatusCode(httpGet);
        }

        return result;
    }

    /**
     * Falls back to the raw uri only if hashing throws.
     */
    public static String getkeyByURI(String uri) {
        try {
            uri = uriToKey(uri);
        } catch (Exception e) {
        }
        return uri;
    }

    private static String handlerStatusCode(HttpGet httpGet) {
        HttpResponse httpResponse = null;
        String result = null;
        String key = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            String uri = httpGet.getURI().toString();
            key = uriToKey(uri);
            // The snapshot is held open until the finally block, so its body can still be read if
            // the server answers 304.
            snapshot = cache.get(key);
            if (snapshot != null) {
                String lastmodify = snapshot
                        .getString(INT_MODIFIED_SINCE);
                if (lastmodify != null) {
                    // The server's own Last-Modified text is sent back unchanged, so no date
                    // parsing is needed.
                    httpGet.setHeader(IF_MODIFIED_SINCE, lastmodify);
                }
            }
            httpResponse = httpclient.execute(httpGet);
            int statuscode = httpResponse.getStatusLine().getStatusCode();
            switch (statuscode) {
                case HttpStatus.SC_OK:
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity == null) {
                        return result;
                    }
                    // The body is decoded with the charset the entity declares, or UTF-8 if it
                    // declares none.
                    result = EntityUtils.toString(entity, HTTP.UTF_8);
                    break;
                case HttpStatus.SC_NOT_MODIFIED:
                    // Without a snapshot there is no body to return, so the key is dropped and
                    // null is returned.
                    if (snapshot != null) {
                        return snapshot.getString(INT_ENTRY);
                    }
                    cache.remove(key);
                    cache.flush();
                    return result;
                default:
                    // 读完响应体, 连接才回到连接池
                    if (httpResponse.getEntity() != null) {
                        // Reading the rest of the body lets the connection go back to the pool; a
                        // non-200 and non-304 status returns null.
                        httpResponse.getEntity().consumeContent();
                    }
                    return result;
            }
            // 仅在成功获取新内容后更新缓存
            try {
                Header last_modify_header = httpResponse
                        .getLastHeader(LAST_MODIFIED);
                // Only a 200 gets here. Storing needs both a Last-Modified header and a non-empty
                // body; if either is missing, the key is removed so that later requests are not
                // made conditional on an old entry.
                if (last_modify_header == null) {
                    cache.remove(key);
                } else if (result != null && !"".equalsIgnoreCase(result)) {
                    DiskLruCache.Editor editor = cache.edit(key);
                    // edit is null while another edit of the key is open; the write is then
                    // skipped and the old entry stays.
                    if (editor != null) {
                        editor.set(ENTRY_METADATA, last_modify_header.getValue());
                        editor.set(ENTRY_BODY, result);
                        editor.commit();
                    }
                } else {
                    cache.remove(key);
                }
                cache.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            // Any failure, from the network or the cache, ends in a null result.
            result = null;
        } catch (IOException e) {
            result = null;
        } catch (Exception e) {
            result = null;
        } finally {
            if (snapshot != null) {
                // Closing the snapshot releases its file streams; the 304 branch has already read
                // its body by this point.
                snapshot.close();
            }
        }
        return result;
    }

    public static String uriToKey(String uri) {
        try {
            // MD5 turns a URI of any length into a fixed-length digest, and the digest is then
            // written as hex digits to form the key.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(Strings.getBytes(uri, Charsets.UTF_8));
            return Strings.bytesToHexString(digest, false);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this error is not expected.
            throw new AssertionError(e);
        }
    }
}
