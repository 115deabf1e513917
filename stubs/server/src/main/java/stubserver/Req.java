// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: method, path, path variables, query, headers and body. Parameters are read
 * leniently from the path, the query, a form body and the top level of a JSON body, so a
 * request class's field names and a @Query or @Field name all reach the same handler.
 */
public class Req {
    public final String method;
    public final String path;
    public final Map<String, String> pathVars = new HashMap<String, String>();
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    public final Map<String, String> form = new LinkedHashMap<String, String>();
    public final byte[] body;
    private final HttpExchange exchange;
    private JsonElement json;
    private boolean jsonParsed;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        // Paths are matched with repeated slashes folded, since a base URL ending in "/" joined
        // to an annotation starting with "/" can give "//".
        this.path = rawPath.replaceAll("/{2,}", "/");
        parseQuery(exchange.getRequestURI().getRawQuery(), query);
        this.body = readAll(exchange.getRequestBody());
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Host and port the client used to reach this server, as http://host:port. */
    public String selfUrl() {
        String host = header("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** The body as JSON, or null when it is empty or not JSON. */
    public JsonElement json() {
        if (!jsonParsed) {
            jsonParsed = true;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    json = null;
                }
            }
        }
        return json;
    }

    /** The body as a JSON object, or an empty object. */
    public JsonObject jsonObject() {
        JsonElement e = json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The first non-empty value under any of the names, from path, query, form or JSON body. */
    public String param(String... names) {
        JsonObject obj = jsonObject();
        for (String name : names) {
            String v = pathVars.get(name);
            if (isEmpty(v)) v = query.get(name);
            if (isEmpty(v)) v = form.get(name);
            if (isEmpty(v) && obj.has(name) && obj.get(name).isJsonPrimitive()) {
                v = obj.get(name).getAsString();
            }
            if (!isEmpty(v)) {
                return v;
            }
        }
        return null;
    }

    /** Every value of a query parameter that is repeated (name=a&name=b), in order. */
    public java.util.List<String> queryValues(String name) throws IOException {
        java.util.List<String> values = new java.util.ArrayList<String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                values.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    public long longParam(long def, String... names) {
        String v = param(names);
        if (v == null) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The session token from the tokenId or Authorization header ("Bearer " stripped). */
    public String token() {
        String t = header("tokenId");
        if (isEmpty(t)) {
            t = header("Authorization");
        }
        if (t != null && t.regionMatches(true, 0, "Bearer ", 0, 7)) {
            t = t.substring(7);
        }
        return isEmpty(t) ? null : t.trim();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
