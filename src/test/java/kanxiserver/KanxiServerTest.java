/*
 * Starts the shared local server once for the class, then fetches app API endpoints over plain
 * HTTP and checks the JSON reply envelope: `typeCode`, `data`, `dataList` and `createTime`. The
 * `get` helper reads each whole body as UTF-8 and parses it as a JSON object, so a reply that is
 * not an object fails at parsing. The first test covers list, object and refused replies. The
 * second test registers a fresh user and posts 25 square items. It then pages through them 20 at a
 * time, sending each reply's `createTime` as the next page's `lastCreateTime`.
 */
package kanxiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrania.kanxi.LocalServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** The reply envelope and the paging rules the client relies on. */
public class KanxiServerTest {

    static String api;

    /**
     * Runs once before any test, so `api` is set before the first `get`.
     */
    @BeforeClass
    public static void start() {
        LocalServer.ensureStarted(); // the one server of this JVM, which the app's tests share
        api = "http://127.0.0.1:" + LocalServer.PORT + "/appapi";
    }

    static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(api + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void envelopeCarriesListsInDataAndDataListAndNeverNull() throws Exception {
        JsonObject list = get("/getProvinceList");
        assertEquals(1, list.get("typeCode").getAsInt());
        // A list reply carries the same array under both keys.
        assertEquals(list.get("data"), list.get("dataList"));
        assertTrue(list.getAsJsonArray("data").size() > 0);
        assertTrue(list.getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsJsonPrimitive().isString());

        JsonObject object = get("/getNewConfig");
        assertTrue(object.get("data").isJsonObject());
        // An object reply still sends `dataList`, as an empty array rather than null.
        assertEquals(0, object.getAsJsonArray("dataList").size());
        assertTrue(object.get("createTime").getAsLong() > 0);

        // A uuid of -1 counts as not logged in, so this call is refused with `typeCode` 0.
        JsonObject refused = get("/myList?page=1&uuid=-1");
        assertEquals(0, refused.get("typeCode").getAsInt());
        assertEquals("请先登录", refused.get("msg").getAsString());
    }

    @Test
    public void pageOneIgnoresCursorAndThePagePastTheEndAnswersMinusOne() throws Exception {
        // The number changes with each run, so the user has no earlier posts. For example, a
        // remainder of 12345678 gives `13912345678`.
        String tel = "139" + (System.nanoTime() % 100000000L);
        // The uuid read from `data` here becomes the poster of the 25 items below.
        String uuid = get("/userinfo?uuid=-1&password=pw&tel=" + tel).getAsJsonObject("data").get("uuid").getAsString();
        for (int i = 0; i < 25; i++) {
            get("/postSquare?uuid=" + uuid + "&summary=" + URLEncoder.encode("第" + i + "条", "UTF-8"));
        }
        String mine = "/squareList?queryUuid=" + uuid;

        // A stale cursor is sent on page 1 to show that page 1 ignores it.
        JsonObject first = get(mine + "&page=1&lastCreateTime=1642990058354");
        assertEquals(1, first.get("typeCode").getAsInt());
        assertEquals(20, first.getAsJsonArray("data").size());
        // Items come newest first. Of items 0 to 24, page 1 holds 24 down to 5.
        assertEquals("第24条", first.getAsJsonArray("data").get(0).getAsJsonObject().get("summary").getAsString());

        JsonObject second = get(mine + "&page=2&lastCreateTime=" + first.get("createTime").getAsLong());
        assertEquals(1, second.get("typeCode").getAsInt());
        assertEquals(5, second.getAsJsonArray("data").size());
        // The 5 items left, 4 down to 0, fill page 2.
        assertEquals("第4条", second.getAsJsonArray("data").get(0).getAsJsonObject().get("summary").getAsString());

        JsonObject end = get(mine + "&page=3&lastCreateTime=" + second.get("createTime").getAsLong());
        // Past the end, `typeCode` is -1 and `dataList` is an empty array.
        assertEquals(-1, end.get("typeCode").getAsInt());
        assertEquals(0, end.getAsJsonArray("dataList").size());
    }
}
