// Stand-in for the library's servers (ad server, game/account server, push server, file host,
// ip-api.com), used by tests and the example. In memory; answers are computed from what is sent
// and what it holds.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.*;

/**
 * StandInServer.start() serves HTTP on 127.0.0.1 (a free port) and makes it the JVM's HTTP proxy, so
 * every library URL on a named host arrives here; the push server listens on TcpClient.SERVERPORT.
 * Hosts: ip-api.com (/json); any host for .../Files/&lt;name&gt; (files in stubs/data) and
 * .../getServer.php; GAME_HOST for the other /GamesData/ADok/ pages. Anything else: 404. One server at
 * a time (the proxy setting is global).
 */
public final class StandInServer {
    /** The game server host getServer.php hands out (starter.ServerName). */
    public static final String GAME_HOST = "game.standin.example";
    /** The API key registered at start. */
    public static final String DEFAULT_API_KEY = "test-api-key";
    static final String DATA = "stubs/data/";

    private final GameServer game = new GameServer();
    private final PushServer push = new PushServer();
    private final List<JSONObject> campaigns = new ArrayList<>();
    private final Map<String, String[]> countries = new HashMap<>();   // caller address -> country, code, region, city
    private final List<Map<String, String>> videoRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean noCampaign, filesChunked, filesMissing;
    private HttpServer http;
    private ExecutorService pool;

    private StandInServer() {
    }

    public static StandInServer start() {
        StandInServer s = new StandInServer();
        try {
            JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA, "campaigns.json")),
                    StandardCharsets.UTF_8)).getJSONArray("campaigns");
            for (int i = 0; i < a.length(); i++) s.campaigns.add(a.getJSONObject(i));
            String[] home = {"Iran", "IR", "Tehran", "Tehran"};
            s.countries.put("127.0.0.1", home);
            s.countries.put("0:0:0:0:0:0:0:1", home);
            s.game.registerApp(DEFAULT_API_KEY);
            s.push.start();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(s.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
        } catch (IOException | JSONException e) {
            s.stop();
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        push.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() { return http.getAddress().getPort(); }

    // ---- test-facing API ------------------------------------------------------------------------

    /** Registers an API key (getServer.php, getVideo.php and the account pages then accept it); returns its appId. */
    public String registerApp(String apiKey) { return game.registerApp(apiKey); }

    /** A registered player with this phone, password and security question/answer; returns its id. */
    public String addPlayer(String phone, String password, String question, String answer) {
        synchronized (game) {
            Player pl = game.newPlayer("");
            pl.phone = phone;
            pl.password = password;
            pl.question = question;
            pl.answer = answer;
            return pl.id;
        }
    }

    public Player player(String phone) { synchronized (game) { return game.byPhone(phone); } }

    public Player playerById(String id) { synchronized (game) { return game.players.get(id); } }

    /** The confirmation code last "sent by SMS" to phone (registered or not), or null. */
    public String codeSentTo(String phone) { synchronized (game) { return game.codes.get(phone); } }

    /** A copy of the values the player synced with SyncWebData.php (empty for no such player). */
    public Map<String, String> syncedData(String playerId) {
        synchronized (game) {
            Player pl = game.players.get(playerId);
            return pl == null ? new LinkedHashMap<>() : new LinkedHashMap<>(pl.data);
        }
    }

    /** The image the player uploaded with UploadAvatar.php, or null. */
    public byte[] avatar(String playerId) { synchronized (game) { return game.avatars.get(playerId); } }

    /** A league running until expiresAtMillis; returns its lId. Its board ranks the synced "score". */
    public String addLeague(String name, long expiresAtMillis) { return game.addLeague(name, expiresAtMillis); }

    /** A reward for league ranks fromRank..toRank (1 is best); returns its rewardId. */
    public String addReward(String leagueId, String title, int fromRank, int toRank) {
        return game.addReward(leagueId, title, fromRank, toRank);
    }

    /** While set, getVideo.php answers "-1" (no campaign). */
    public void setNoCampaign(boolean none) { noCampaign = none; }

    /** While set, files are sent in chunks, without Content-Length, as some file hosts send them. */
    public void setFilesChunked(boolean chunked) { filesChunked = chunked; }

    /** While set, the file host answers 404 for every file. */
    public void setFilesMissing(boolean missing) { filesMissing = missing; }

    /** Parameters of every getVideo.php request (plus "method": GET or POST), oldest first. */
    public List<Map<String, String>> videoRequests() { return copy(videoRequests); }

    /** Form fields of every accepted v1.3/CrashReport.php post. */
    public List<Map<String, String>> crashReports() { return copy(crashReports); }

    /** Form fields of every accepted v1.3/SendData.php post (apikey, appId, pkgName, playerId, imei, md, d0..dN). */
    public List<Map<String, String>> uploads() { return copy(uploads); }

    /** The first line of every push connection: {"playerId":..., "pkgName":...}. */
    public List<JSONObject> pushClients() { synchronized (push.hellos) { return new ArrayList<>(push.hellos); } }

    /** Closes every push client's connection, as a server restart would; later clients connect as usual. */
    public void dropPushClients() { push.dropClients(); }

    /** Queues a notification for every push client, connected now or later. */
    public void queueNotification(JSONObject n) { queueNotification(null, n); }

    /** Queues a notification for the push clients of one player (null: for all). Adds "Meskind" if missing. */
    public void queueNotification(String playerId, JSONObject n) {
        try {
            JSONObject c = new JSONObject(n.toString());
            if (!c.has("Meskind")) c.put("Meskind", "Noti");
            push.queue(playerId, c);
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /** A notification with every key the library reads, filled with plain defaults, to override. */
    public static JSONObject notification(String id, String pkg, String title, String message) {
        return GameServer.j("Meskind", "Noti", "id", id, "appId", "100", "title", title, "message", message, "url", "",
                "sound", "", "smalIcon", "", "largeIcon", "", "bigPicture", "", "ledColor", "", "accentColor", "",
                "gId", "0", "priority", "default", "kind", "0", "bigText", "", "summary", "", "pkgNameAndroid", pkg,
                "devEnvId", "1", "actionType", "1", "tagName", "def", "hiddenNoti", "0", "showTime", "0",
                "chanelId", "adok", "chanelName", "ADoK", "chanelDes", "ADoK notifications", "dialogTitle", "",
                "btnYesText", "", "btnNoText", "", "dialogMessage", "", "dialogActionType", "", "dialogActionUrl", "",
                "isVibrate", "0", "iconId", "", "AdditionalData", new JSONArray(), "btns", new JSONArray());
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> l) {
        synchronized (l) { return new ArrayList<>(l); }
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();   // absolute when it came as a proxy request
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Map<String, String> p = new LinkedHashMap<>();
            form(uri.getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            route(ex, host, uri.getPath() == null ? "/" : uri.getPath(), p);
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
        int files = path.indexOf("/Files/");
        String page = path.startsWith("/GamesData/ADok/") ? path.substring(16) : "";
        if (host.equals("ip-api.com")) {
            if (path.equals("/json")) reply(ex, 200, "application/json", country(ex.getRemoteAddress().getAddress().getHostAddress()));
            else reply(ex, 404, "text/plain", "");
        } else if (files >= 0) {
            String name = path.substring(files + 7);
            Path f = Paths.get(DATA, name);
            if (filesMissing || !name.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*") || !Files.isRegularFile(f)) reply(ex, 404, "text/plain", "");
            else if (filesChunked) {
                ex.sendResponseHeaders(200, 0);
                try (OutputStream os = ex.getResponseBody()) { os.write(Files.readAllBytes(f)); }
            }
            else reply(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream",
                    Files.readAllBytes(f));
        } else if (path.endsWith("/getServer.php")) {
            String key = p.get("apiKey"), appId;
            synchronized (game) { appId = key == null ? null : game.apps.get(key); }
            if (key != null && appId == null) reply(ex, 403, "text/plain", "-1");   // unknown API key
            else reply(ex, 200, "text/plain", (appId == null ? GameServer.j("Server", GAME_HOST, "serverip", "127.0.0.1")
                    : GameServer.j("Server", GAME_HOST, "serverip", "127.0.0.1", "appId", appId)).toString());
        } else if (!host.equals(GAME_HOST) || page.isEmpty()) {
            reply(ex, 404, "text/plain", "");
        } else if (page.matches("avatars/[0-9]+\\.jpg")) {
            byte[] img = avatar(page.substring(8, page.length() - 4));
            if (img == null) reply(ex, 404, "text/plain", "");
            else reply(ex, 200, "image/jpeg", img);
        } else if (page.equals("getVideo.php")) {
            Map<String, String> rec = new LinkedHashMap<>(p);
            rec.put("method", ex.getRequestMethod());
            videoRequests.add(rec);
            reply(ex, 200, "text/plain", video(p));
        } else if (page.equals("v1.3/CrashReport.php") || page.equals("v1.3/SendData.php")) {
            boolean ok;   // from an appId getServer.php handed out, signed as the library signs
            synchronized (game) { ok = game.apps.containsValue(p.getOrDefault("appId", "")); }
            ok = ok && p.getOrDefault("md", "").equals(GameServer.md5("dtSend" + p.getOrDefault("playerId", "") + "**"));
            if (ok) (page.contains("Crash") ? crashReports : uploads).add(p);
            reply(ex, 200, "text/plain", ok ? "1" : "-1");
        } else {
            String answer = game.page(page, p);
            reply(ex, answer == null ? 404 : 200, "text/plain", answer == null ? "" : answer);
        }
    }

    /** The campaign asked for by campid (a prefetched one), else the one after lastCampId (the last shown); "-1" for none. */
    private synchronized String video(Map<String, String> p) {
        boolean known;
        synchronized (game) { known = game.apps.containsKey(p.getOrDefault("apiKey", "")); }
        if (noCampaign || !known || campaigns.isEmpty()) return "-1";
        for (JSONObject c : campaigns) if (c.optString("campId").equals(p.get("campid"))) return c.toString();
        int next = 0;
        for (int i = 0; i < campaigns.size(); i++) if (campaigns.get(i).optString("campId").equals(p.get("lastCampId"))) next = i + 1;
        return campaigns.get(next % campaigns.size()).toString();
    }

    /** ip-api.com's answer for the caller's address. */
    private String country(String ip) {
        // Unlike ip-api.com, which locates the caller's public address, this stub looks up the
        // address the request reached it from. Every local caller gets the fixed Iran entry put in
        // by start(), and any other address gets the reserved-range failure.
        String[] c = countries.get(ip);
        if (c == null) return GameServer.j("status", "fail", "message", "reserved range", "query", ip).toString();
        // Unlike ip-api.com, which also sends lat and lon and fills region, zip and timezone, this
        // answer has no lat or lon, leaves region, zip, timezone, org and as empty, and always
        // names the same isp.
        return GameServer.j("status", "success", "country", c[0], "countryCode", c[1], "region", "", "regionName", c[2],
                "city", c[3], "zip", "", "timezone", "", "isp", "Stand-in", "org", "", "as", "", "query", ip).toString();
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type.startsWith("text/") ? type + "; charset=utf-8" : type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Always with Content-Length (none for an empty body). */
    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(k, v);   // not %-encoded: the library builds some GET URLs by hand
            }
        }
    }
}
