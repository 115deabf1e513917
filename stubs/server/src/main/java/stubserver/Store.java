// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app has sent: named tables of JSON records keyed by id, and file contents. Kept in
 * memory; with a data folder, each change is written to DATA/store.json and files to
 * DATA/files/ID, and both are read back at start. The platform's defaults, which the real server
 * gives every school (defaults.json beside this class, in the same form as store.json), are read
 * at start too and kept apart: they are never written and list as {@link #defaults}.
 */
public class Store {

    private final File dir;
    private final Map<String, LinkedHashMap<String, JsonObject>> tables =
            new LinkedHashMap<String, LinkedHashMap<String, JsonObject>>();
    private final Map<String, LinkedHashMap<String, JsonObject>> defaults =
            new LinkedHashMap<String, LinkedHashMap<String, JsonObject>>();
    private final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
    private long seq = 10000;
    private long lastTs;

    public Store(File dir) throws IOException {
        this.dir = dir;
        try (java.io.InputStream in = Store.class.getResourceAsStream("defaults.json")) {
            if (in != null) {
                readTables(JsonParser.parseReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject(), defaults);
            }
        }
        if (dir != null) {
            new File(dir, "files").mkdirs();
            File file = new File(dir, "store.json");
            if (file.exists()) {
                load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
    }

    /** The records of one table, by id, in insertion order. Changes go through put. */
    public synchronized LinkedHashMap<String, JsonObject> table(String name) {
        LinkedHashMap<String, JsonObject> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<String, JsonObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** The platform's default records of a table (defaults.json), read-only. */
    public synchronized List<JsonObject> defaults(String name) {
        LinkedHashMap<String, JsonObject> t = defaults.get(name);
        return t == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(t.values());
    }

    /** A copy of a table's records, safe to iterate while others write. */
    public synchronized List<JsonObject> list(String name) {
        return new ArrayList<JsonObject>(table(name).values());
    }

    public synchronized JsonObject get(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    public synchronized void put(String table, String id, JsonObject record) {
        table(table).put(id, record);
        save();
    }

    public synchronized void remove(String table, String id) {
        table(table).remove(id);
        save();
    }

    /** A new numeric id, unique across tables. */
    public synchronized long nextId() {
        seq++;
        save();
        return seq;
    }

    /** A change stamp in milliseconds, strictly increasing. */
    public synchronized long nextTs() {
        long now = System.currentTimeMillis();
        lastTs = Math.max(now, lastTs + 1);
        return lastTs;
    }

    public synchronized void putBlob(String id, byte[] data) throws IOException {
        if (dir != null) {
            Files.write(new File(new File(dir, "files"), id).toPath(), data);
        } else {
            blobs.put(id, data);
        }
    }

    public synchronized byte[] getBlob(String id) throws IOException {
        if (dir != null) {
            File f = new File(new File(dir, "files"), id);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        return blobs.get(id);
    }

    /** The SMS stand-in's outbox: last code sent to a number. */
    public synchronized String lastSmsCode(String mobile) {
        JsonObject sms = get("sms", mobile);
        return sms != null ? sms.get("code").getAsString() : null;
    }

    private void save() {
        if (dir == null) {
            return;
        }
        JsonObject root = new JsonObject();
        root.addProperty("seq", seq);
        JsonObject t = new JsonObject();
        for (Map.Entry<String, LinkedHashMap<String, JsonObject>> e : tables.entrySet()) {
            JsonObject records = new JsonObject();
            for (Map.Entry<String, JsonObject> r : e.getValue().entrySet()) {
                records.add(r.getKey(), r.getValue());
            }
            t.add(e.getKey(), records);
        }
        root.add("tables", t);
        try {
            File tmp = new File(dir, "store.json.tmp");
            Files.write(tmp.toPath(), Reply.GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(dir, "store.json").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            StubServer.log("could not save store: " + e);
        }
    }

    private void load(String text) {
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        seq = root.get("seq").getAsLong();
        readTables(root, tables);
    }

    /** {tables: {NAME: {ID: record}}} into the tables given. */
    private static void readTables(JsonObject root, Map<String, LinkedHashMap<String, JsonObject>> into) {
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("tables").entrySet()) {
            LinkedHashMap<String, JsonObject> t = into.get(e.getKey());
            if (t == null) {
                t = new LinkedHashMap<String, JsonObject>();
                into.put(e.getKey(), t);
            }
            for (Map.Entry<String, JsonElement> r : e.getValue().getAsJsonObject().entrySet()) {
                t.put(r.getKey(), r.getValue().getAsJsonObject());
            }
        }
    }
}
