// Stands in for the app's own backend server (and the Qiniu upload host): an in-memory server on
// 127.0.0.1 that answers what the client calls from seed.json plus what it is sent.
package kanxiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class KanxiServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int PAGE_SIZE = 20;

    private static HttpServer server;
    static Store store;
    static String base;
    static Path uploadDir;
    static final Map<String, Function<Req, Object>> ROUTES = new HashMap<>();

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        int bound = s.getAddress().getPort();
        base = "http://127.0.0.1:" + bound;
        uploadDir = Files.createTempDirectory("kanxiserver");
        store = new Store(base);
        if (ROUTES.isEmpty()) Api.register(ROUTES);
        s.createContext("/", KanxiServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kanxiserver");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        return bound;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("kanxi stand-in server at http://127.0.0.1:" + port + "/appapi (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    // ---- request ----

    static final class Req {
        String path;
        String[] seg;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Headers headers;
        String uuid;
        JsonObject user;

        /** Last value of a parameter; "", "null" and "undefined" count as absent. */
        String p(String k) {
            List<String> v = params.get(k);
            String s = v == null || v.isEmpty() ? null : v.get(v.size() - 1);
            return s == null || s.isEmpty() || s.equals("null") || s.equals("undefined") ? null : s.trim();
        }

        String p(String k, String def) { String s = p(k); return s == null ? def : s; }

        int i(String k, int def) {
            try { return p(k) == null ? def : (int) Double.parseDouble(p(k)); } catch (NumberFormatException e) { return def; }
        }

        long l(String k, long def) {
            try { return p(k) == null ? def : Long.parseLong(p(k)); } catch (NumberFormatException e) { return def; }
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req q = new Req();
            q.headers = ex.getRequestHeaders();
            parseQuery(ex.getRequestURI().getRawQuery(), q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = q.headers.getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(body, ct, q);
            else if (body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))) parseQuery(new String(body, StandardCharsets.UTF_8), q);
            String path = ("/" + ex.getRequestURI().getPath()).replaceAll("/{2,}", "/");
            if (path.startsWith("/appapi/") || path.equals("/appapi")) path = path.substring(7);
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            q.path = path.isEmpty() ? "/" : path;
            q.seg = q.path.substring(1).split("/");
            Object out = dispatch(q);
            if (out instanceof Raw) send(ex, (Raw) out);
            else send(ex, new Raw(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Raw(200, "application/json; charset=utf-8", GSON.toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8)));
        }
    }

    static Object dispatch(Req q) {
        if (!q.files.isEmpty() && q.params.containsKey("token")) return qiniuUpload(q);
        Function<Req, Object> h = ROUTES.get(q.path);
        if (h == null) h = ROUTES.get("/" + q.seg[0] + "/*");
        if (h == null) return fail("没有这个接口: " + q.path);
        synchronized (store) {
            String u = q.params.containsKey("uuid") ? q.p("uuid") : q.headers.getFirst("uuid");
            if (u == null && !q.params.containsKey("uuid")) u = q.headers.getFirst("token");
            if (u != null && (u.isEmpty() || u.equals("null"))) u = null;
            q.uuid = u == null || u.equals("-1") ? null : u;
            q.user = q.uuid == null ? null : store.user(q.uuid);
            return h.apply(q);
        }
    }

    static void parseQuery(String raw, Req q) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.params.computeIfAbsent(dec(k), x -> new ArrayList<>()).add(dec(v));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static void parseMultipart(byte[] body, String ct, Req q) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) q.files.put(name, value);
            else q.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(value, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- replies ----

    static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static void send(HttpExchange ex, Raw r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    static JsonObject env(int typeCode, String msg, JsonElement data, long createTime) {
        JsonObject o = new JsonObject();
        o.addProperty("typeCode", typeCode);
        o.addProperty("msg", msg);
        o.add("data", data);
        o.add("dataList", data != null && data.isJsonArray() ? data : new JsonArray());
        o.addProperty("createTime", createTime);
        return o;
    }

    static JsonObject ok(JsonElement data) { return env(1, "成功", data, System.currentTimeMillis()); }

    static JsonObject ok(JsonElement data, String msg) { return env(1, msg, data, System.currentTimeMillis()); }

    static JsonObject fail(String msg) { return env(0, msg, null, System.currentTimeMillis()); }

    /** A whole list (no paging): typeCode 1, the list in data and dataList. */
    static JsonObject all(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return env(1, "成功", a, System.currentTimeMillis());
    }

    /**
     * One page of items, newest first: page 1 ignores lastCreateTime; a later page with a
     * lastCreateTime returns the items older than it, otherwise the page-th slice of 20. A page with
     * nothing left answers typeCode -1; createTime is the oldest returned item's, the next cursor.
     */
    static JsonObject page(Req q, List<JsonObject> items, Function<JsonObject, JsonObject> view) {
        int page = Math.max(1, q.i("page", 1));
        long last = q.l("lastCreateTime", 0);
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(Store.time(b), Store.time(a)));
        List<JsonObject> from = sorted;
        int skip = (page - 1) * PAGE_SIZE;
        if (page > 1 && last > 0) {
            from = new ArrayList<>();
            for (JsonObject o : sorted) if (Store.time(o) < last) from.add(o);
            skip = 0;
        }
        JsonArray a = new JsonArray();
        long oldest = page > 1 && last > 0 ? last : System.currentTimeMillis();
        for (int i = skip; i < from.size() && a.size() < PAGE_SIZE; i++) {
            a.add(view == null ? from.get(i) : view.apply(from.get(i)));
            oldest = Store.time(from.get(i));
        }
        return env(a.size() == 0 ? -1 : 1, a.size() == 0 ? "没有更多了" : "成功", a, oldest);
    }

    static Raw html(String title, String body) {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Qiniu form upload and media ----

    /** Qiniu's form upload: multipart token, key, file; the file is kept and served under /img/{key}. */
    static Object qiniuUpload(Req q) {
        byte[] file = q.files.values().iterator().next();
        Raw r;
        synchronized (store) {
            // Accepts any token the store has recorded, by exact string match. Real Qiniu instead
            // checks the upload token's signature and policy.
            if (!store.tokens.contains(q.p("token", ""))) {
                r = new Raw(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                // Here the hash is the plain hex SHA-1 of the bytes, and it doubles as the default
                // key. Real Qiniu returns its own etag, a URL-safe Base64 value built from SHA-1,
                // so hashes from this stub will not match the ones Qiniu returns.
                String hash = sha1(file);
                String key = q.p("key", hash).replace("..", "");
                try {
                    Path f = uploadDir.resolve(key);
                    Files.createDirectories(f.getParent());
                    Files.write(f, file);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                JsonObject o = new JsonObject();
                o.addProperty("key", key);
                o.addProperty("hash", hash);
                r = new Raw(200, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            }
        }
        r.headers.put("X-Reqid", Long.toHexString(System.nanoTime()));
        return r;
    }

    /**
     * /img/{key}: an uploaded file, or for seed/… keys a picture the server paints (seed/*.mp4: the shipped 2 s clip);
     * files and clips answer byte ranges.
     */
    static Object image(Req q) {
        String key = q.path.substring(5).replace("..", "");
        try {
            Path f = uploadDir.resolve(key);
            if (Files.isRegularFile(f)) {
                byte[] b = Files.readAllBytes(f);
                boolean mp4 = b.length > 8 && new String(b, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
                return ranged(q, new Raw(200, mp4 ? "video/mp4" : "image/jpeg", b));
            }
            if (key.startsWith("seed/") && key.endsWith(".mp4")) {
                try (java.io.InputStream in = KanxiServer.class.getResourceAsStream("seed.mp4")) {
                    return ranged(q, new Raw(200, "video/mp4", in.readAllBytes()));
                }
            }
            if (!key.startsWith("seed/") || !key.endsWith(".png")) return new Raw(404, "text/plain", new byte[0]);
            int h = key.hashCode();
            BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((h & 255) / 255f, 0.5f, 0.9f), 240, 160,
                    Color.getHSBColor(((h >> 8) & 255) / 255f, 0.6f, 0.6f)));
            g.fillRect(0, 0, 240, 160);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Raw(200, "image/png", out.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** /audio/{mId}.wav: a short sine tone for a seeded track (8 kHz, 16-bit mono). */
    static Object audio(Req q) {
        String mId = q.seg[q.seg.length - 1].replace(".wav", "");
        JsonObject t = store.byMId("tracks", mId);
        if (t == null) return new Raw(404, "text/plain", new byte[0]);
        return ranged(q, wav(Store.num(t, "duration", 5), Store.num(t, "freq", 440)));
    }

    /** /tts?text=…: stands in for the online speech service of the read-aloud playlist: a tone, 0.2 s a character. */
    static Object tts(Req q) {
        return wav(Math.max(1, q.p("text", "").length() / 5), 330);
    }

    static Raw wav(int seconds, double freq) {
        int rate = 8000, n = rate * seconds;
        byte[] w = new byte[44 + n * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(w).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        return new Raw(200, "audio/wav", w);
    }

    /** Byte ranges ("bytes=a-" or "bytes=a-b"), as file hosts serve them: players seek and downloaders resume with them. */
    static Raw ranged(Req q, Raw whole) {
        whole.headers.put("Accept-Ranges", "bytes");
        String range = q.headers.getFirst("Range");
        java.util.regex.Matcher m = range == null ? null : java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches() || Long.parseLong(m.group(1)) >= whole.body.length) return whole;
        int from = Integer.parseInt(m.group(1)), last = whole.body.length - 1;
        int to = m.group(2).isEmpty() ? last : (int) Math.min(Long.parseLong(m.group(2)), last);
        Raw part = new Raw(206, whole.type, java.util.Arrays.copyOfRange(whole.body, from, to + 1));
        part.headers.put("Accept-Ranges", "bytes");
        part.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + whole.body.length);
        return part;
    }

    /** /cdn/zip/game_0.zip: the game box's package, index.html (a small HTML game) at its root: the game fragment unpacks it into its game_0 folder. */
    static Object gameZip(Req q) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("index.html"));
                z.write(store.text("game").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return new Raw(200, "application/zip", out.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
