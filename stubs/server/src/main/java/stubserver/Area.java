// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Base of the handler classes: one per area of the app's server. */
abstract class Area {
    protected final StubServer server;
    protected final Store store;

    Area(StubServer server) {
        this.server = server;
        this.store = server.getStore();
    }

    /** Adds this area's paths to the server. */
    abstract void register();

    /** The signed-in user of a request (by its session or access token), or null. */
    protected JsonObject user(Req req) {
        String token = req.token();
        if (token == null) {
            return null;
        }
        JsonObject session = store.get("sessions", token);
        if (session == null) {
            session = store.get("accessTokens", token);
            if (session != null && session.get("expires").getAsLong() < System.currentTimeMillis()) {
                session = null;
            }
        }
        return session != null ? store.get("users", str(session, "userId")) : null;
    }

    protected static Reply notSignedIn() {
        return Reply.error(Reply.TOKEN_INVALID, "not signed in or token expired");
    }

    protected static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    protected static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    protected static long num(JsonObject o, String name, long def) {
        String s = str(o, name);
        if (s == null) return def;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    protected static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
