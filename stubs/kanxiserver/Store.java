// Part of the stand-in for the app's backend server: the in-memory store, loaded from seed.json.
package kanxiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {

    final Map<String, List<JsonObject>> tables = new HashMap<>();
    final JsonObject objects = new JsonObject();
    final Set<String> tokens = new HashSet<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final String base;
    private int nextId = 100000;
    private long lastTime;

    /** Reads seed.json from the class path; "{base}" and "{img}" in it become this server's addresses. */
    Store(String base) throws IOException {
        this.base = base;
        String text;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        text = text.replace("{img}", base + "/img/").replace("{base}", base);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                objects.add(e.getKey(), e.getValue());
                continue;
            }
            List<JsonObject> rows = table(e.getKey());
            int n = 0;
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                if (!o.has("createTime")) o.addProperty("createTime", now - 3600_000L * (o.has("ago") ? o.get("ago").getAsLong() : ++n));
                for (String k : new String[]{"bundleExtra", "resultJson"}) {
                    if (o.has(k) && o.get(k).isJsonObject()) {
                        JsonObject env = new JsonObject();
                        env.addProperty("typeCode", 1);
                        env.add("data", o.get(k));
                        o.addProperty(k, KanxiServer.GSON.toJson(env));
                    }
                }
                add(e.getKey(), o);
            }
        }
        for (JsonObject t : table("tracks")) {
            if (!t.has("playUrl64")) t.addProperty("playUrl64", base + "/audio/" + s(t, "mId") + ".wav");
        }
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row, giving it an int id and a string mId when it has none. */
    JsonObject add(String tableName, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", ++nextId);
        if (!o.has("mId")) o.addProperty("mId", tableName + o.get("id").getAsInt());
        if (!o.has("createTime")) {
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            o.addProperty("createTime", lastTime);
        }
        table(tableName).add(o);
        return o;
    }

    List<JsonObject> where(String tableName, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(tableName)) if (p.test(o)) out.add(o);
        return out;
    }

    /** Rows whose field equals value; a null value means no filter. */
    List<JsonObject> where(String tableName, String field, String value) {
        return where(tableName, o -> value == null || value.equals(s(o, field)));
    }

    JsonObject first(String tableName, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : table(tableName)) if (value.equals(s(o, field))) return o;
        return null;
    }

    JsonObject byMId(String tableName, String mId) { return first(tableName, "mId", mId); }

    JsonObject user(String uuid) { return first("users", "uuid", uuid); }

    JsonObject obj(String name) { return objects.getAsJsonObject(name); }

    String text(String name) { return objects.get(name).getAsString(); }

    JsonObject newUser() {
        JsonObject u = new JsonObject();
        u.addProperty("uuid", UUID.randomUUID().toString());
        u.addProperty("nickname", "");
        u.addProperty("avatar", base + "/img/seed/avatar0.png");
        u.addProperty("sex", 0);
        u.addProperty("birthday", "");
        u.addProperty("tel", "");
        u.addProperty("openid", "");
        u.addProperty("unionID", "");
        u.addProperty("sign", "");
        u.addProperty("created_at", Api.day(System.currentTimeMillis()));
        return add("users", u);
    }

    boolean has(String tableName, Predicate<JsonObject> p) { return !where(tableName, p).isEmpty(); }

    // ---- field helpers (missing fields read as "" / default) ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) {
        try { return o.has(k) ? o.get(k).getAsInt() : def; } catch (RuntimeException e) { return def; }
    }

    static long time(JsonObject o) { return o.has("createTime") ? o.get("createTime").getAsLong() : 0; }

    static JsonObject copy(JsonObject o) { return o.deepCopy(); }

    static JsonArray strings(String csv) {
        JsonArray a = new JsonArray();
        if (csv != null) for (String x : csv.split(",")) if (!x.trim().isEmpty()) a.add(x.trim());
        return a;
    }
}
