// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CRM scheme products (PrototypeList.PrototypeItem) of a school: each has a type, a title, a
 * document and the periods (categoryRelations) it fits. One call adds, edits or drops (status "d")
 * a product; the list call gives a school's live products for some periods, grouped by type.
 */
class CrmSchemeHandler extends Area {

    CrmSchemeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/crmscheme/prototype/add", this::addOrUpdate);
        server.route("GET", "/business/crmscheme/prototype/{schoolId}", this::list);
    }

    /** PrototypeRequest {prototype} or {prototypes}: a product with a known id is edited. */
    Reply addOrUpdate(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonArray items = new JsonArray();
        if (in.has("prototype") && in.get("prototype").isJsonObject()) items.add(in.get("prototype"));
        if (in.has("prototypes") && in.get("prototypes").isJsonArray()) items.addAll(in.getAsJsonArray("prototypes"));
        if (items.size() == 0) return Reply.error(Reply.FAIL, "no product given");
        for (JsonElement e : items) {
            JsonObject p = e.getAsJsonObject();
            JsonObject kept = str(p, "id") != null ? store.get("crmPrototypes", str(p, "id")) : null;
            if (kept == null) {
                String title = str(p, "title");
                if (title == null || title.trim().isEmpty()) return Reply.error(Reply.FAIL, "a product needs a title");
                if (str(p, "schoolId") == null || str(p, "type") == null) {
                    return Reply.error(Reply.FAIL, "a product needs a school and a type");
                }
                kept = new JsonObject();
                kept.addProperty("id", store.nextId());
                kept.addProperty("status", "1");
                kept.addProperty("creator", str(user, "id"));
                kept.addProperty("createTime", now());
            }
            for (String k : p.keySet()) {
                if (!"id".equals(k) && !p.get(k).isJsonNull()) kept.add(k, p.get(k));
            }
            kept.addProperty("modifyTime", now());
            store.put("crmPrototypes", str(kept, "id"), kept);
        }
        return Reply.json(Reply.okObject());
    }

    /** PrototypeList {prototypes:[{type, typeName, children}]}: live products fitting any given period. */
    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        String schoolId = req.param("schoolId");
        String ids = req.param("categoryIds");
        List<String> periods = ids == null || ids.isEmpty() ? null : Arrays.asList(ids.split(","));
        Map<String, JsonObject> byType = new LinkedHashMap<String, JsonObject>();
        for (JsonObject p : store.list("crmPrototypes")) {
            if (!schoolId.equals(str(p, "schoolId")) || "d".equals(str(p, "status"))) continue;
            if (periods != null && !fits(p, periods)) continue;
            JsonObject type = byType.get(str(p, "type"));
            if (type == null) {
                type = new JsonObject();
                type.addProperty("type", str(p, "type"));
                type.addProperty("typeName", str(p, "typeName"));
                type.add("children", new JsonArray());
                byType.put(str(p, "type"), type);
            }
            type.getAsJsonArray("children").add(p);
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : byType.values()) out.add(t);
        JsonObject reply = Reply.okObject();
        reply.add("prototypes", out);
        return Reply.json(reply);
    }

    private static boolean fits(JsonObject p, List<String> periods) {
        if (!p.has("categoryRelations") || !p.get("categoryRelations").isJsonArray()) return false;
        for (JsonElement c : p.getAsJsonArray("categoryRelations")) {
            if (periods.contains(str(c.getAsJsonObject(), "categoryId"))) return true;
        }
        return false;
    }

    /** A scheme's app data with its document (docFileId, an uploaded file) as its one media. */
    static JsonObject withDocument(Store store, JsonObject scheme) {
        JsonObject file = str(scheme, "docFileId") != null ? store.get("files", str(scheme, "docFileId")) : null;
        if (file != null) {
            JsonObject media = new JsonObject();
            media.addProperty("id", num(file, "id", 0));
            media.addProperty("type", "file");
            media.addProperty("fileId", str(file, "id"));
            media.addProperty("fileName", str(scheme, "docFileName") != null ? str(scheme, "docFileName") : str(file, "name"));
            media.addProperty("size", str(file, "size"));
            JsonArray medias = new JsonArray();
            medias.add(media);
            scheme.add("medias", medias);
        }
        return scheme;
    }
}
