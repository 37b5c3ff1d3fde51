// StubServer: local stand-in for MyNews' servers, reached as an HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort):
//  - the news service (JSON-RPC 1.0 at http://feeds.example/mynews/services/ and any path of feeds.example / search.example),
//    a working replacement whose replies are computed from DATADIR/items.json;
//  - the ad service (http://www.newsportal.example/buzzcity/servlet/GetAds), answered from DATADIR/ads.json;
//  - the download site www.newsportal.example (JAD, pictures, video), plain files from DATADIR/site/.
// Run from the repo root: java stubs/StubServer.java PORT [DATADIR]   (DATADIR defaults to "stubs").
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Answers proxied HTTP requests through one handler that chooses by host and path: two hosts get
 * JSON-RPC replies, one host gets the ad data, a plain reply for its click path, or a file from
 * under the site folder, and any other host gets a 404. main must run first, because it loads the
 * items, slideshows, channels and ads into static fields that the handler threads then read
 * without locking. For RPC calls, rpc parses the body with the small Json class and call picks the
 * method. newest and page then select items by channel and age and slice them by offset and count,
 * and filter trims the fields. A RuntimeException in that path becomes an error object that still
 * carries the request id if it was read, while other failures in handle give a 500. Item dates are
 * fixed relative to the server's start time, so items grow older as the server keeps running.
 */
public class StubServer {
    static final long START = System.currentTimeMillis();
    static List<Map<String, Object>> items, shows;
    static List<?> channels;
    static Map<String, Object> ads;
    static Path site;

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs");
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dir.resolve("items.json")));
        items = (List<Map<String, Object>>) data.get("items");
        shows = (List<Map<String, Object>>) data.get("slideshows");
        channels = (List<?>) data.get("channels");
        ads = (Map<String, Object>) Json.parse(Files.readString(dir.resolve("ads.json")));
        ads.remove("_comment");
        site = dir.resolve("site").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer listening on " + port);
    }

    static void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost(), path = uri.getPath() == null ? "/" : uri.getPath();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            System.out.println(ex.getRequestMethod() + " " + uri);
            if (host.equals("feeds.example") || host.equals("search.example")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println("  " + body);
                send(ex, 200, "text/plain", Json.write(rpc(body)));
            } else if (!host.equals("www.newsportal.example")) {
                send(ex, 404, "text/plain", "Unknown host " + host);
            } else if (path.equals("/buzzcity/servlet/GetAds")) {
                send(ex, 200, "text/plain", Json.write(obj("result", ads)));
            } else if (path.equals(URI.create((String) ads.get("clickURL")).getPath())) {
                send(ex, 200, "text/plain", "Ad clicked: " + uri.getQuery());
            } else {
                Path file = site.resolve(path.substring(1)).normalize();
                if (!file.startsWith(site) || !Files.isRegularFile(file)) send(ex, 404, "text/plain", "Not found: " + path);
                else send(ex, 200, contentType(path), Files.readAllBytes(file));
            }
        } catch (Exception e) {
            System.out.println("  failed: " + e);
            try { send(ex, 500, "text/plain", "Stub server error: " + e); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jad") ? "text/vnd.sun.j2me.app-descriptor"
                : path.endsWith(".3gp") ? "video/3gpp" : "application/octet-stream";
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length); // -1 = empty body with Content-Length 0
        ex.getResponseBody().write(body);
    }

    // ---- news service (JSON-RPC 1.0) ----

    static class RpcError extends RuntimeException {
        final int code;
        RpcError(int code, String message) { super(message); this.code = code; }
    }

    static Map<String, Object> rpc(String body) {
        Object id = null;
        try {
            Map<?, ?> req = (Map<?, ?>) Json.parse(body);
            id = req.get("id");
            List<?> params = (List<?>) req.get("params");
            Map<?, ?> p = params == null || params.isEmpty() ? Map.of() : (Map<?, ?>) params.get(0);
            return obj("result", call((String) req.get("method"), p), "error", null, "id", id);
        } catch (RuntimeException e) {
            RpcError err = e instanceof RpcError ? (RpcError) e : new RpcError(1, "Malformed request");
            return obj("result", null, "error", obj("errorCode", (long) err.code, "errorMessage", err.getMessage()), "id", id);
        }
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    static Object call(String method, Map<?, ?> p) {
        List<?> filter = (List<?>) p.get("responseFilter");
        List<Object> out = new ArrayList<>();
        switch (String.valueOf(method)) {
            case "item.getItems" -> {
                for (Map<String, Object> it : newest(List.of(String.valueOf(p.get("channelAlias"))), Long.MAX_VALUE))
                    out.add(filter(pub(it), filter));
                return page(out, p);
            }
            case "item.getUpdatedItemsByInterval" -> {
                long seconds = num(p.get("modifiedSinceInterval"), Integer.MAX_VALUE);
                for (Map<String, Object> it : newest((List<?>) p.get("channelsAliases"), seconds))
                    out.add(filter(obj("channelAlias", it.get("channelAlias"), "item", pub(it)), filter));
                return page(out, p);
            }
            case "item.getItem" -> {
                for (Map<String, Object> it : items)
                    if (it.get("guid").equals(p.get("itemGuid"))) return filter(pub(it), filter);
                throw new RpcError(3, "Unknown itemGuid: " + p.get("itemGuid"));
            }
            case "discovery.getSlideshows" -> {
                List<Map<String, Object>> sorted = new ArrayList<>(shows);
                if ("count".equals(p.get("sortBy")))
                    sorted.sort(Comparator.comparingLong((Map<String, Object> s) -> num(s.get("count"), 0)).reversed());
                for (Map<String, Object> s : sorted.subList(0, (int) Math.min(sorted.size(), Math.max(0, num(p.get("maxShows"), 10))))) {
                    Map<String, Object> show = new LinkedHashMap<>(s);
                    show.remove("count");
                    out.add(filter(show, filter));
                }
                return out;
            }
            default -> throw new RpcError(2, "Unknown method: " + method);
        }
    }

    /** Items of the given channels dated within the last `seconds`, newest first. */
    static List<Map<String, Object>> newest(List<?> channels, long seconds) {
        for (Object c : channels)
            if (!StubServer.channels.contains(c)) throw new RpcError(4, "Unknown channel: " + c);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : items) {
            long date = START - num(it.get("ageMinutes"), 0) * 60_000;
            if (channels.contains(it.get("channelAlias")) && now - date <= seconds * 1000.0) out.add(it);
        }
        out.sort(Comparator.comparingLong(it -> num(it.get("ageMinutes"), 0)));
        return out;
    }

    static Map<String, Object> pub(Map<String, Object> item) {
        Map<String, Object> copy = new LinkedHashMap<>(item);
        copy.remove("ageMinutes");
        return copy;
    }

    static List<Object> page(List<Object> all, Map<?, ?> p) {
        int from = (int) Math.min(all.size(), Math.max(0, num(p.get("offset"), 0)));
        return all.subList(from, (int) Math.min(all.size(), from + Math.max(0, num(p.get("count"), 10))));
    }

    static long num(Object o, long dflt) {
        return o instanceof Number ? ((Number) o).longValue() : o instanceof String ? Long.parseLong((String) o) : dflt;
    }

    /** Keeps the named fields; "a&ampb" keeps field b inside the object (or each object of the array) under field a. */
    static Object filter(Object value, List<?> names) {
        if (names == null) return value;
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(filter(o, names));
            return out;
        }
        if (!(value instanceof Map)) return value;
        Map<String, List<String>> groups = new LinkedHashMap<>(); // field -> sub-paths (null = whole field)
        for (Object n : names) {
            String[] part = String.valueOf(n).split("&amp", 2);
            List<String> subs = groups.computeIfAbsent(part[0], k -> new ArrayList<>());
            subs.add(part.length == 1 ? null : part[1]);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        groups.forEach((field, subs) -> {
            Object v = ((Map<?, ?>) value).get(field);
            if (((Map<?, ?>) value).containsKey(field)) out.put(field, subs.contains(null) ? v : filter(v, subs));
        });
        return out;
    }

    // ---- minimal JSON: objects -> LinkedHashMap, arrays -> List, integers -> Long, other numbers -> Double ----

    static class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json p = new Json(s);
            Object v = p.value();
            p.ws();
            if (p.i != s.length()) throw p.err();
            return v;
        }

        RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        char peek() { ws(); if (i >= s.length()) throw err(); return s.charAt(i); }
        void expect(char c) { if (peek() != c) throw err(); i++; }
        boolean more(char close) { char c = peek(); i++; if (c == ',') return true; if (c == close) return false; throw err(); }

        Object value() {
            char c = peek();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (peek() == '}') { i++; return m; }
                do { if (peek() != '"') throw err(); String k = string(); expect(':'); m.put(k, value()); } while (more('}'));
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (more(']'));
                return l;
            }
            if (c == '"') return string();
            for (Object lit : new Object[] {true, false, null})
                if (s.startsWith(String.valueOf(lit), i)) { i += String.valueOf(lit).length(); return lit; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (true) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e); // else \" \\ \/
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                String sep = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep); sep = ",";
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append(sep.equals("{") ? "{}" : "}");
            } else if (v instanceof List) {
                String sep = "[";
                for (Object o : (List<?>) v) { b.append(sep); sep = ","; write(o, b); }
                b.append(sep.equals("[") ? "[]" : "]");
            } else if (v instanceof String) quote((String) v, b);
            else b.append(v); // Long, Double, Boolean, null
        }

        static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c)); // keeps the output plain ASCII
                else b.append(c);
            }
            b.append('"');
        }
    }
}
