/*
 * Checks server replies as the StubServer sends them, read into the data classes. A fresh server
 * is started before each test and stopped after it. Covers are seeded through the stub's own
 * /stub/covers path, and the cover query reply is parsed with JsonUtils' Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.soldalix.groups.logic.model.JsonTextHolder;
import cn.soldalix.groups.utils.JsonUtils;
import stubserver.StubServer;

/** Replies as the server replacement sends them, read into the data classes by JsonUtils. */
public class ServerReplyTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Port 0 leaves the port choice open; requests always use getUrl instead of a fixed
        // address.
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sends a body only when one is given, as UTF-8 JSON, so GET calls send none. The reply is
     * read whole as UTF-8. An error status makes getInputStream throw, which fails the test.
     */
    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString("UTF-8");
        }
    }

    @Test
    public void coverListReplyIsReadIntoCoverList() throws Exception {
        // A time window from 2020 to 2099 that both seeded covers share.
        String window = "\"beginTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2099-01-01 00:00:00\"";
        call("POST", "/stub/covers", "{\"fileId\":\"f1\"," + window + "}");
        // This cover has status "d"; the assertions below expect it to be left out of the query
        // reply, leaving one cover.
        call("POST", "/stub/covers", "{\"fileId\":\"f2\",\"status\":\"d\"," + window + "}");

        CoverList list = JsonUtils.getGson().fromJson(
                call("GET", "/base/welcome/cover/query.json", null), CoverList.class);

        assertEquals(ApiResult.CODE_SUCCESS, list.getCode());
        assertEquals(1, list.getCovers().size());
        assertEquals("f1", list.getCovers().get(0).getFileId());
    }

    @Test
    public void malformedReplyReadsAsNullAndMissingCodeAsFailure() {
        // Truncated JSON must give null rather than throw.
        assertNull(JsonTextHolder.parse("{\"en\": "));
        // A reply with no code field must not count as success.
        assertNotEquals(ApiResult.CODE_SUCCESS, ApiResult.parseJson("{\"msg\":\"no code\"}").code);
    }
}
