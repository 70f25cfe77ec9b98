// A stand-in for the app's server (API.HOST and the pingback host), for the tests and the local
// start. It serves, on 127.0.0.1, every path HttpTools and PingbackTools call, computing each reply
// from catalogue.tsv beside it plus what it has been sent (follows, records, searches, ...).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StubServer {
    private static final String OK = "A00000";
    private static final String FAIL = "A00001";
    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String[] PIDS = {"", "movie", "tv", "cartoon", "zongyi"};
    private static final String ANY = "全部";
    /** Recommend groups: alias, channel, area (the tag; 全部 = the whole channel). */
    private static final String[][] GROUPS = {
        {"国产剧", "2", "内地"}, {"韩剧", "2", "韩国"}, {"美剧", "2", "美国"}, {"港剧", "2", "香港"},
        {"日剧", "2", "日本"}, {"电影", "1", ANY}, {"动漫", "3", ANY}, {"综艺", "4", ANY}};
    private static StubServer shared;

    /** One album of the catalogue; newest is the number of episodes aired so far. */
    static final class Album {
        int id, channel, total, newest;
        String title, director, star, area, type, year, site, desc;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Album> albums = new ArrayList<>();
    private String latestVersion = "", latestNotes = "";
    private final Map<String, String> uids = new HashMap<>();                       // device id -> uid
    private final Map<String, Map<Integer, Integer>> follows = new HashMap<>();     // user -> album -> episodes seen
    private final Map<String, Map<Integer, long[]>> records = new HashMap<>();      // user -> album -> {itemId, addTime}
    private final Map<String, int[]> searches = new LinkedHashMap<>();              // query -> {searches, search pingbacks}
    private final List<String> feedbacks = new ArrayList<>();
    private final List<Map<String, String>> pingbacks = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> failing = new ArrayList<>();                       // paths answered with nothing
    private final Map<String, byte[]> images = new HashMap<>();
    private long lastAddTime;

    private StubServer(int port) throws IOException {
        loadCatalogue();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts (once per JVM) a server on a free port and points the app at it through the system
     * properties read by API and PingbackAPI; call it before those classes load.
     */
    public static synchronized StubServer startForApp() {
        if (shared == null) {
            shared = start(0);
            System.setProperty("lorrefen.api.host", shared.base());
            System.setProperty("lorrefen.pingback.host", shared.base() + "b?");
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + s.base());
        Thread.currentThread().join();
    }

    // ---- accessors for the tests ----

    /** Raises an album's aired episodes by one (and its total if needed), so follows show an update. */
    public synchronized void bumpEpisode(int albumId) {
        Album a = album(albumId);
        if (a != null) {
            a.newest++;
            a.total = Math.max(a.total, a.newest);
        }
    }

    /** Forgets everything sent so far and reloads the catalogue. */
    public synchronized void reset() {
        uids.clear();
        follows.clear();
        records.clear();
        searches.clear();
        feedbacks.clear();
        pingbacks.clear();
        requests.clear();
        failing.clear();
        lastAddTime = 0;
        loadCatalogue();
    }

    /** Answers the path (as in requests()) with an empty reply until reset, as a server whose service is down. */
    public synchronized void fail(String path) {
        failing.add(path);
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The query parameters of each pingback, in arrival order (a bare key maps to null). */
    public synchronized List<Map<String, String>> pingbacks() {
        return new ArrayList<>(pingbacks);
    }

    /** Every request as "path?rawquery", without the leading slash, in arrival order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Album ids a user (uid or device id) follows, in follow order. */
    public synchronized List<Integer> follows(String uidOrDevice) {
        return new ArrayList<>(follows.getOrDefault(uids.getOrDefault(uidOrDevice, uidOrDevice), Map.of()).keySet());
    }

    /** Item ids of a user's play records, latest first. */
    public synchronized List<Integer> records(String uidOrDevice) {
        List<Integer> out = new ArrayList<>();
        for (long[] r : sortedRecords(uids.getOrDefault(uidOrDevice, uidOrDevice))) {
            out.add((int) r[0]);
        }
        return out;
    }

    // ---- catalogue ----

    private void loadCatalogue() {
        albums.clear();
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("catalogue.tsv")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of("stubs/server/stubserver/catalogue.tsv"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : text.split("\n")) {
            String[] f = line.replace("\r", "").split("\t");
            if (f[0].equals("version") && f.length >= 3) {
                latestVersion = f[1];
                latestNotes = f[2];
            } else if (f[0].equals("album") && f.length >= 13) {
                Album a = new Album();
                a.id = Integer.parseInt(f[1]);
                a.channel = Integer.parseInt(f[2]);
                a.title = f[3];
                a.director = f[4];
                a.star = f[5];
                a.area = f[6];
                a.type = f[7];
                a.year = f[8];
                a.total = Integer.parseInt(f[9]);
                a.newest = Integer.parseInt(f[10]);
                a.site = f[11];
                a.desc = f[12];
                albums.add(a);
            }
        }
    }

    private Album album(int id) {
        for (Album a : albums) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private Album albumOf(Map<String, String> q) {
        String docid = q.get("docid");
        if (docid != null && docid.startsWith("doc")) {
            return album(num(docid.substring(3), -1));
        }
        return album(num(q.get("aid"), -1));
    }

    /** When episode n went out: a date from the album's year and id, then daily (TV) or weekly. */
    private static LocalDateTime airTime(Album a, int n) {
        LocalDateTime first = LocalDateTime.of(num(a.year, 2014), 1 + a.id % 12, 1 + a.id % 28, 20, 0);
        return a.channel == 2 ? first.plusDays(n - 1) : first.plusWeeks(n - 1);
    }

    private static String newestNumber(Album a) {
        return a.channel == 4 ? "" + airTime(a, a.newest).toEpochSecond(ZONE) : "" + a.newest;
    }

    private static int duration(Album a) {
        return a.channel == 1 ? 5400 + a.id % 5 * 600 : a.channel == 2 ? 2700 : a.channel == 3 ? 1440 : 5400;
    }

    private String poster(Album a, String kind) {
        return base() + "poster/" + a.id + "_" + kind + ".png";
    }

    private String itemLink(int itemId) {
        return base() + "play/" + itemId + ".html";
    }

    private static String itemTitle(Album a, int n) {
        return a.channel == 1 ? a.title
                : a.channel == 4 ? a.title + " " + airTime(a, n).format(DAY) : a.title + "第" + n + "集";
    }

    private Map<String, Object> albumJson(Album a) {
        return obj("albumId", "" + a.id, "albumTitle", a.title, "channel", "" + a.channel,
                "albumVImage", poster(a, "v"), "albumHImage", poster(a, "h"), "albumPic", poster(a, "p"),
                "director", a.director, "star", a.star,
                "itemTotalNumber", "" + a.total, "newestNumber", newestNumber(a));
    }

    private Map<String, Object> followJson(Album a, int seen) {
        Map<String, Object> m = albumJson(a);
        m.putAll(obj("siteId", a.site, "types", a.type, "duration", "" + duration(a),
                "updateNumber", "" + Math.max(0, a.newest - seen),
                "updateTime", airTime(a, a.newest).format(TIME)));
        return m;
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(ANY) || filter.equals(value);
    }

    private static List<?> page(List<?> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String raw = ex.getRequestURI().getRawQuery();
            Object[] reply;
            synchronized (this) {
                requests.add(path + (raw == null ? "" : "?" + raw));
                try {
                    reply = failing.contains(path) ? new Object[] {"text/plain; charset=utf-8", new byte[0]}
                            : route(path, query(raw));
                } catch (RuntimeException e) {       // still a 200, so the client's pooled connection is freed
                    e.printStackTrace();
                    reply = json(obj("code", FAIL, "msg", e.toString()));
                }
            }
            byte[] body = reply == null ? "not found".getBytes(StandardCharsets.UTF_8) : (byte[]) reply[1];
            ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain; charset=utf-8" : (String) reply[0]);
            ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Returns {content type, body}, or null for an unknown path. */
    private Object[] route(String path, Map<String, String> q) {
        switch (path) {
            case "zhuijuwang/recommend/index": return json(recommend());
            case "zhuijuwang/recommend/channel": return json(channel(q));
            case "zhuijuwang/album/get_album_info": return json(detail(q));
            case "zhuijuwang/follow/get_follows": return json(getFollows(q));
            case "zhuijuwang/follow/add": return json(addFollow(q));
            case "zhuijuwang/follow/delete": return json(deleteFollow(q));
            case "zhuijuwang/record/get_records": return json(getRecords(q));
            case "zhuijuwang/record/add": return json(addRecord(q));
            case "zhuijuwang/record/delete": return json(deleteRecord(q));
            case "zhuijuwang/feedback/fb":
                feedbacks.add(q.get("content") == null ? "" : q.get("content"));
                return json(obj("code", OK));
            case "search/get": return json(search(q));
            case "search/suggest": return json(suggest(q));
            case "search/hotquery": return json(hotQuery());
            case "user/get": return json(user(q));
            case "version/get_update": return json(update(q));
            case "b":
                pingbacks.add(q);
                if ("followkingsrch".equals(q.get("a")) && q.get("s3") != null) {
                    searchSeen(q.get("s3"))[1]++;
                }
                return new Object[] {"text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8)};
            default: return file(path);
        }
    }

    private Object[] file(String path) {
        if (path.matches("poster/\\d+_[vhp]\\.png")) {
            Album a = album(num(path.substring(7, path.indexOf('_')), -1));
            if (a != null) {
                return new Object[] {"image/png", image(a, path.charAt(path.length() - 5))};
            }
        }
        if (path.matches("play/\\d+\\.html")) {
            int itemId = num(path.substring(5, path.length() - 5), -1);
            Album a = album(itemId / 1000);
            int n = itemId % 1000;
            if (a != null && n >= 1 && n <= a.newest) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(itemTitle(a, n))
                        + "</title></head><body><h1>" + esc(itemTitle(a, n)) + "</h1><p>" + esc(a.site)
                        + " · " + duration(a) / 60 + " 分钟</p><p>" + esc(a.desc) + "</p></body></html>";
                return new Object[] {"text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
            }
        }
        if (path.equals("download/lorrefen-" + latestVersion + ".apk")) {
            byte[] blob = new byte[64 * 1024];
            byte[] mark = ("stand-in update file, version " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < blob.length; i++) {
                blob[i] = mark[i % mark.length];
            }
            return new Object[] {"application/vnd.android.package-archive", blob};
        }
        return null;
    }

    private byte[] image(Album a, char kind) {
        return images.computeIfAbsent(a.id + "" + kind, k -> {
            int w = kind == 'h' ? 160 : 120, h = kind == 'v' ? 160 : kind == 'h' ? 90 : 120;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((a.id * 37 % 100) / 100f, 0.5f, 0.8f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.getHSBColor(a.channel / 4f, 0.6f, 0.4f));
            g.fillRect(0, h * 3 / 4, w, h / 4);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    // ---- endpoints ----

    private Map<String, Object> recommend() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String[] g : GROUPS) {
            int channel = Integer.parseInt(g[1]);
            List<Album> list = new ArrayList<>();
            for (Album a : albums) {
                if (a.channel == channel && matches(g[2], a.area)) {
                    list.add(a);
                }
            }
            // latest updates first, at most six, whole rows of three only
            list.sort(Comparator.comparing((Album a) -> airTime(a, a.newest)).reversed());
            List<Object> info = new ArrayList<>();
            for (Album a : list.subList(0, Math.min(6, list.size() / 3 * 3))) {
                info.add(albumJson(a));
            }
            if (!info.isEmpty()) {
                data.put(PIDS[channel] + "_" + g[2], obj("alias", g[0], "channel", g[1], "tag", g[2], "info", info));
            }
        }
        return obj("code", OK, "data", data);
    }

    private Map<String, Object> channel(Map<String, String> q) {
        int channel = List.of(PIDS).indexOf(q.getOrDefault("pid", ""));
        List<Object> list = new ArrayList<>();
        for (Album a : albums) {
            if (channel > 0 && a.channel == channel && matches(q.get("type"), a.type)
                    && matches(q.get("area"), a.area) && matches(q.get("year"), a.year)) {
                list.add(albumJson(a));
            }
        }
        return obj("code", channel > 0 ? OK : FAIL, "total", list.size(),
                "data", page(list, num(q.get("page"), 1), Math.max(1, num(q.get("page_size"), 18))));
    }

    private Map<String, Object> detail(Map<String, String> q) {
        Album a = albumOf(q);
        if (a == null) {
            return obj("code", FAIL);
        }
        List<Object> videos = new ArrayList<>();
        for (int n = 1; n <= a.newest; n++) {
            int itemId = a.id * 1000 + n;
            videos.add(obj("itemId", "" + itemId, "itemNumber", "" + n, "itemTitle", itemTitle(a, n),
                    "itemLink", itemLink(itemId), "itemDuration", "" + duration(a), "siteId", a.site));
        }
        Map<String, Object> m = albumJson(a);
        m.putAll(obj("description", a.desc, "pubDate", airTime(a, 1).format(DAY), "area", a.area,
                "types", a.type, "followable", a.channel == 1 ? "0" : "1", "videoinfos", videos));
        return obj("code", OK, "data", m);
    }

    /** The key a user's state is kept under: the uid sent, else the uid issued to the device, else the device id. */
    private String userOf(String uid, String device) {
        if (uid != null && !uid.isEmpty()) {
            return uid;
        }
        String d = device == null ? "" : device;
        return uids.getOrDefault(d, d);
    }

    private String userOf(Map<String, String> q) {
        return userOf(q.get("uid"), q.get("deviceid"));
    }

    private String uidOf(Map<String, String> q) {
        String uid = q.get("uid");
        return uid != null && !uid.isEmpty() ? uid : uids.getOrDefault(q.get("deviceid") == null ? "" : q.get("deviceid"), "");
    }

    private Map<String, Object> getFollows(Map<String, String> q) {
        String user = userOf(q);
        Map<Integer, Integer> mine = follows.getOrDefault(user, Map.of());
        List<Album> list = new ArrayList<>();
        int totalUpdate = 0;
        for (Map.Entry<Integer, Integer> e : mine.entrySet()) {
            Album a = album(e.getKey());
            int updates = Math.max(0, a.newest - e.getValue());
            totalUpdate += updates;
            if (!"1".equals(q.get("update")) || updates > 0) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((Album a) -> airTime(a, a.newest)).reversed());
        List<Object> data = new ArrayList<>();
        for (Object a : page(list, num(q.get("page"), 1), Math.max(1, num(q.get("page_size"), 10)))) {
            data.add(followJson((Album) a, mine.get(((Album) a).id)));
        }
        return obj("code", OK, "uid", uidOf(q), "totalCount", mine.size(), "totalUpdate", totalUpdate, "data", data);
    }

    private Map<String, Object> addFollow(Map<String, String> q) {
        Album a = albumOf(q);
        if (a == null) {
            return obj("code", FAIL);
        }
        String user = userOf(q);
        Map<Integer, Integer> mine = follows.computeIfAbsent(user, k -> new LinkedHashMap<>());
        mine.putIfAbsent(a.id, a.newest);
        return obj("code", OK, "uid", uidOf(q), "data", followJson(a, mine.get(a.id)));
    }

    private Map<String, Object> deleteFollow(Map<String, String> q) {
        Album a = albumOf(q);
        Map<Integer, Integer> mine = follows.get(userOf(q));
        boolean removed = a != null && mine != null && mine.remove(a.id) != null;
        return obj("code", removed ? OK : FAIL);
    }

    private List<long[]> sortedRecords(String user) {
        List<long[]> list = new ArrayList<>(records.getOrDefault(user, Map.of()).values());
        list.sort((x, y) -> Long.compare(y[1], x[1]));
        return list;
    }

    private Map<String, Object> getRecords(Map<String, String> q) {
        List<Object> data = new ArrayList<>();
        for (Object o : page(sortedRecords(userOf(q)), num(q.get("page"), 1), Math.max(1, num(q.get("page_size"), 10)))) {
            long[] r = (long[]) o;
            int itemId = (int) r[0], n = itemId % 1000;
            Album a = album(itemId / 1000);
            Map<String, Object> m = albumJson(a);
            m.putAll(obj("itemId", "" + itemId, "itemNumber", "" + n, "itemTitle", itemTitle(a, n),
                    "itemLink", itemLink(itemId), "itemVImage", poster(a, "v"), "addTime", "" + r[1],
                    "siteId", a.site, "itemDuration", "" + duration(a)));
            data.add(m);
        }
        return obj("code", OK, "data", data);
    }

    /** Keeps the latest played episode per album; playing also marks the album's follow as seen up to it. */
    private Map<String, Object> addRecord(Map<String, String> q) {
        int itemId = num(q.get("vid"), -1);
        Album a = album(itemId / 1000);
        int n = itemId % 1000;
        if (itemId < 0 || a == null || n < 1 || n > a.newest) {
            return obj("code", FAIL);
        }
        String user = userOf(q);
        Map<Integer, long[]> mine = records.computeIfAbsent(user, k -> new LinkedHashMap<>());
        lastAddTime = Math.max(System.currentTimeMillis(), lastAddTime + 1);
        mine.put(a.id, new long[] {itemId, lastAddTime});
        Map<Integer, Integer> followed = follows.get(user);
        if (followed != null && followed.containsKey(a.id)) {
            followed.put(a.id, Math.max(followed.get(a.id), n));
        }
        return obj("code", OK);
    }

    /** vid is an item id (or, failing that, an album id). */
    private Map<String, Object> deleteRecord(Map<String, String> q) {
        long vid = num(q.get("vid"), -1);
        Map<Integer, long[]> mine = records.get(userOf(q));
        boolean removed = mine != null && mine.values().removeIf(r -> r[0] == vid);
        if (mine != null && !removed) {
            removed = mine.remove((int) vid) != null;
        }
        return obj("code", removed ? OK : FAIL);
    }

    private List<Album> find(String key) {
        List<Album> byTitle = new ArrayList<>(), byPeople = new ArrayList<>();
        String k = key.trim().toLowerCase();
        for (Album a : albums) {
            if (k.isEmpty()) {
                break;
            } else if (a.title.toLowerCase().contains(k)) {
                byTitle.add(a);
            } else if (a.director.toLowerCase().contains(k) || a.star.toLowerCase().contains(k)) {
                byPeople.add(a);
            }
        }
        byTitle.addAll(byPeople);
        return byTitle;
    }

    private int[] searchSeen(String key) {
        String k = key.trim();
        int[] counts = searches.remove(k);
        searches.put(k, counts == null ? new int[2] : counts);   // most recent last
        return searches.get(k);
    }

    private Map<String, Object> search(Map<String, String> q) {
        String key = q.getOrDefault("key", "");
        key = key == null ? "" : key;
        int pageNum = num(q.get("pageNum"), 1), pageSize = Math.max(1, num(q.get("pageSize"), 10));
        if (pageNum == 1 && !key.trim().isEmpty()) {
            searchSeen(key)[0]++;
        }
        List<Album> hits = find(key);
        List<Object> docs = new ArrayList<>();
        int pos = (pageNum - 1) * pageSize;
        for (Object o : page(hits, pageNum, pageSize)) {
            Album a = (Album) o;
            docs.add(obj("doc_id", "doc" + a.id, "pos", "" + ++pos, "albumDocInfo", obj("videoDocType", "1",
                    "albumTitle", a.title, "channel", a.channel == 4 ? "6" : "" + a.channel,
                    "albumLink", itemLink(a.id * 1000 + 1), "albumVImage", poster(a, "v"), "director", a.director,
                    "description", a.desc, "star", a.star, "itemTotalNumber", "" + a.total, "siteName", a.site)));
        }
        return obj("code", OK, "total", hits.size(), "docinfos", docs);
    }

    private Map<String, Object> suggest(Map<String, String> q) {
        String key = q.get("key") == null ? "" : q.get("key").trim().toLowerCase();
        int max = Math.max(0, num(q.get("rltnum"), 10));
        List<Object> data = new ArrayList<>();
        for (Album a : albums) {
            if (!key.isEmpty() && data.size() < max && a.title.toLowerCase().contains(key)) {
                data.add(obj("name", a.title));
            }
        }
        return obj("code", OK, "data", data);
    }

    /** The queries seen (searches and search pingbacks) that find something, most asked first. */
    private Map<String, Object> hotQuery() {
        List<Map.Entry<String, int[]>> seen = new ArrayList<>(searches.entrySet());
        Collections.reverse(seen);
        seen.sort(Comparator.comparingInt((Map.Entry<String, int[]> e) -> e.getValue()[0] + e.getValue()[1]).reversed());
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, int[]> e : seen) {
            if (data.size() < 10 && !find(e.getKey()).isEmpty()) {
                data.add(obj("query", e.getKey(), "impression_count", e.getValue()[0], "click_count", e.getValue()[1]));
            }
        }
        return obj("code", OK, "data", data);
    }

    /** One uid per device id; state kept under the bare device id moves to the new uid. */
    private Map<String, Object> user(Map<String, String> q) {
        String device = q.get("deviceid") == null ? "" : q.get("deviceid");
        String uid = uids.get(device);
        if (uid == null) {
            uid = "" + (1000001 + uids.size());
            uids.put(device, uid);
            Map<Integer, Integer> f = follows.remove(device);
            Map<Integer, long[]> r = records.remove(device);
            if (f != null) {
                follows.put(uid, f);
            }
            if (r != null) {
                records.put(uid, r);
            }
        }
        return obj("code", OK, "data", obj("uid", uid));
    }

    private Map<String, Object> update(Map<String, String> q) {
        String[] have = (q.get("version") == null ? "0" : q.get("version")).split("\\.");
        String[] latest = latestVersion.split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(have.length, latest.length); i++) {
            cmp = Integer.compare(i < latest.length ? num(latest[i].replaceAll("\\D", ""), 0) : 0,
                    i < have.length ? num(have[i].replaceAll("\\D", ""), 0) : 0);
        }
        if (cmp <= 0) {
            return obj("code", OK);
        }
        return obj("code", OK, "data", obj("version", latestVersion, "desc", latestNotes,
                "url", base() + "download/lorrefen-" + latestVersion + ".apk"));
    }

    // ---- small helpers: query strings, numbers, JSON ----

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (!part.isEmpty()) {
                    m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? null : decode(part.substring(eq + 1)));
                }
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Object[] json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return new Object[] {"application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8)};
    }

    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object v : (List<?>) o) {
                sb.append(sep);
                write(sb, v);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof Number) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : (o == null ? "" : o.toString()).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
