// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One reply. JSON replies follow the app's reply classes: "code" 1 is success, any other code is
 * a failure with its text in "msg"; 17 means the token is not valid (the app logs out).
 */
public class Reply {
    public static final int OK = 1;
    /** Bad or missing input. */
    public static final int FAIL = 4;
    /** Nothing with that id. */
    public static final int NOT_FOUND = 5;
    /** Not allowed for this user (not a member of the group). */
    public static final int FORBIDDEN = 6;
    /** Mobile number already has an account. */
    public static final int EXISTS = 7;
    /** Wrong or expired SMS code. */
    public static final int BAD_VERIFY_CODE = 8;
    /** Missing or unknown token: the app's forced-logout code. */
    public static final int TOKEN_INVALID = 17;
    /** Wrong account name or password (LoginResp.PASSWORD_ERROR). */
    public static final int PASSWORD_ERROR = 27;

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int status;
    final byte[] body;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    public static Reply json(JsonElement json) {
        return new Reply(200, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    /** {"code":1} plus the given object's members. */
    public static JsonObject okObject() {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        return o;
    }

    public static Reply ok() {
        return json(okObject());
    }

    public static Reply error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return json(o);
    }

    public static Reply status(int status, String text) {
        return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
    }

    public static Reply bytes(int status, byte[] data, String contentType) {
        return new Reply(status, data, contentType);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    void send(HttpExchange exchange, boolean headOnly) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            exchange.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        if (headOnly || body.length == 0) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
