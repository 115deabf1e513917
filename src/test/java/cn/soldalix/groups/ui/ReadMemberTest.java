package cn.soldalix.groups.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;

/** The sender of a message sees who of the group has read it. */
public class ReadMemberTest extends AppTest {

    /** A request of another member's device, with that member's token; returns the JSON reply. */
    private JsonObject call(String method, String path, String type, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("tokenId", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void senderSeesTheMemberWhoReadTheMessage() throws Exception {
        register("13800000021", "secret1");
        register("13800000022", "secret2");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000021", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1006\",\"title\":\"Sports day\",\"content\":\"Bring your shoes\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();

        // The other member joins the group and opens the message on their phone.
        String token = call("POST", "/base/aas/auth.json", "application/x-www-form-urlencoded",
                "accountName=13800000022&password=secret2", null)
                .getAsJsonObject("userData").get("tokenId").getAsString();
        call("POST", "/base/group/join.json", "application/json",
                "{\"relations\":[{\"groupId\":\"" + number + "\"}]}", token);
        call("GET", "/business/message/query/detail/" + msgId + ".json", null, null, token);

        Activity readers = Robolectric.buildActivity(ReadMember.class,
                ReadMember.createIntent(RuntimeEnvironment.getApplication(), msgId, number, "1006"))
                .setup().get();
        settle();
        assertTrue(showsText(readers.getWindow().getDecorView(), "13800000022"));
    }
}
