/*
 * Stand-in for the app's web back end (login, lists, rights, VOD info, chat logs, photos): one
 * small HTTP server on this machine's loopback, answering from the data files in stubs/data and
 * from the request. The app's URLs (strings.xml, remote-config defaults) point here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackEnd {
    public static final int PORT = 18080;
    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parameters(exchange);
        switch (path) {
            case "/login":
                reply(exchange, 200, "application/json", login(params));
                break;
            case "/event":
                reply(exchange, 200, "text/html; charset=utf-8", read("event.html"));
                break;
            case "/register":
                reply(exchange, 200, "text/html; charset=utf-8", read("register.html"));
                break;
            case "/live/list":
                reply(exchange, 200, "application/json", liveList());
                break;
            case "/vod/list":
                reply(exchange, 200, "application/json", vodList(params));
                break;
            case "/pro/list":
                reply(exchange, 200, "application/json", proList(params.get("category")));
                break;
            case "/vodinfo":
                reply(exchange, 200, "text/html; charset=utf-8", Recordings.info(params.getOrDefault("club", "")));
                break;
            case "/vod/auth":
                reply(exchange, 200, "application/json", vodAuth(params));
                break;
            default:
                if (path.startsWith("/vodinfo/") && path.split("/").length == 4) {
                    reply(exchange, 200, "text/html; charset=utf-8", Recordings.info(path.split("/")[3]));
                    break;
                }
                if (path.startsWith("/chat/") && path.endsWith(".log")) {
                    String club = path.substring(6, path.length() - 4);
                    if (stallHistory)
                        stall(exchange, Broadcast.historyLog(club));
                    else
                        reply(exchange, 200, "application/octet-stream", Broadcast.historyLog(club));
                    break;
                }
                if (path.startsWith("/photo/") && new File(DATA, path).isFile()) {
                    reply(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, path).toPath()));
                    break;
                }
                reply(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    /** userlogin: S with the user's id, level and code when id and MD5 password match users.txt. */
    static String login(Map<String, String> params) throws Exception {
        for (String[] user : rows("users.txt")) {
            if (user[0].equals(params.get("id")) && md5(user[1]).equals(params.get("pw")))
                return "{\"userlogin\":{\"result\":\"S\",\"userid\":\"" + user[0] + "\",\"level\":\"" + user[2]
                        + "\",\"usercode\":\"" + user[3] + "\"}}";
        }
        return "{\"userlogin\":{\"result\":\"F\",\"userid\":\"\",\"level\":\"\",\"usercode\":\"\"}}";
    }

    /** When set, a history log stops after its first record, as a stalled server would. */
    public static volatile boolean stallHistory;

    /** Announces the whole log, sends its first chat record, then sends nothing for 20 s. */
    static void stall(HttpExchange exchange, byte[] log) throws IOException {
        exchange.sendResponseHeaders(200, log.length);
        OutputStream out = exchange.getResponseBody();
        out.write(log, 0, Math.min(log.length, Broadcast.CHAT));
        out.flush();
        Broadcast.sleep(20000);
    }

    /** The data file the live list is read from; a run may point it at another one. */
    public static volatile String liveListFile = "live.txt";

    static final String[] LIVE_KEYS = {"clubid", "roomname", "airdesc", "hostid", "siteno", "hostname", "charging",
            "category", "time", "date", "desc", "password", "hostphoto"};
    static final String[] VOD_KEYS = {"clubid", "roomname", "hostid", "siteno", "hostname", "charging", "category",
            "time", "date", "hostphoto"};

    /** schedule: every broadcast of the live-list file; an empty password or photo is left out. */
    static String liveList() throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] row : rows(liveListFile))
            items.add(object(LIVE_KEYS, row, null));
        return "{\"schedule\":[" + String.join(",", items) + "]}";
    }

    /**
     * vod: the asked page (size, page from 1) of the category's VODs, of one host when host is
     * given; each row carries the total count of the whole selection.
     */
    static String vodList(Map<String, String> params) throws IOException {
        String category = "futures".equals(params.get("category")) ? "선물" : "주식";
        String host = params.getOrDefault("host", "");
        List<String[]> selected = new ArrayList<>();
        for (String[] row : rows("vod.txt"))
            if (row[6].equals(category) && (host.isEmpty() || row[2].equals(host)))
                selected.add(row);
        int size = Integer.parseInt(params.getOrDefault("size", "20"));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        List<String> items = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(selected.size(), page * size); i++)
            items.add(object(VOD_KEYS, selected.get(i), "\"totalcnt\":\"" + selected.size() + "\""));
        return "{\"vod\":[" + String.join(",", items) + "]}";
    }

    /** analyst: the experts of a category. */
    static String proList(String category) throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] row : rows("pro.txt"))
            if (row[0].equals(category))
                items.add("{\"hostid\":\"" + row[1] + "\",\"hostname\":\"" + row[2] + "\"}");
        return "{\"analyst\":[" + String.join(",", items) + "]}";
    }

    /** vodauth: Y when the rights file lets the user watch the club's VODs, else N. */
    static String vodAuth(Map<String, String> params) throws IOException {
        String result = "N";
        for (String[] row : rows("vodauth.txt"))
            if (row[0].equals(params.get("id")) && row[1].equals(params.get("club")))
                result = row[2];
        return "{\"vodauth\":{\"result\":\"" + result + "\"}}";
    }

    /** A JSON object of the row's non-empty values under the keys, with extra members after them. */
    static String object(String[] keys, String[] row, String extra) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keys.length && i < row.length; i++)
            if (!row[i].isEmpty())
                json.append(json.length() > 1 ? "," : "").append('"').append(keys[i]).append("\":\"")
                        .append(row[i].replace("\"", "\\\"")).append('"');
        if (extra != null)
            json.append(',').append(extra);
        return json.append('}').toString();
    }

    /** The tab-separated rows of a data file, without its # comments. */
    static List<String[]> rows(String name) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : read(name).split("\n"))
            if (!line.isEmpty() && !line.startsWith("#"))
                result.add(line.split("\t", -1));
        return result;
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Query and form parameters together. */
    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
