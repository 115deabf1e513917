// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Assets in a group, worked out from its asset messages (type 130501, msgJson {applys}): msgType 1
 * stores items, 4 borrows, 2 returns borrows (borrowId), 5 scraps stored items (inventoryId). An
 * apply is known by its message's id times 100 plus its place in the applys.
 */
class AssetsInventoryHandler extends Area {

    AssetsInventoryHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/queryBorrowApplyList.json", this::borrowApplys);
        server.route("GET", "/business/category/queryAllowScrapAsseList.json", this::scrappable);
    }

    /** The applys of the group's asset messages of a msgType, each with its id; ids in {refField} of msgType {refType} left out. */
    private Map<Long, JsonObject> applys(String groupId, String msgType, String refType, String refField) {
        Map<Long, JsonObject> found = new LinkedHashMap<>();
        Set<String> used = new HashSet<>();
        for (JsonObject m : store.list("messages")) {
            if (!"130501".equals(str(m, "type")) || !groupId.equals(str(m, "groupId")) || str(m, "msgJson") == null) {
                continue;
            }
            JsonElement list = JsonParser.parseString(str(m, "msgJson")).getAsJsonObject().get("applys");
            if (list == null || !list.isJsonArray()) continue;
            for (int i = 0; i < list.getAsJsonArray().size(); i++) {
                JsonObject a = list.getAsJsonArray().get(i).getAsJsonObject();
                if (msgType.equals(str(m, "msgType"))) {
                    a.addProperty("id", num(m, "id", 0) * 100 + i);
                    found.put(num(m, "id", 0) * 100 + i, a);
                } else if (refType.equals(str(m, "msgType")) && str(a, refField) != null) {
                    used.add(str(a, refField));
                }
            }
        }
        found.keySet().removeIf(id -> used.contains(String.valueOf(id)));
        return found;
    }

    /** AssetBorrowInfo {applys}: the signed-in user's borrows in the group not yet returned, named by their type. */
    Reply borrowApplys(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray out = new JsonArray();
        for (JsonObject a : applys(str(group, "id"), "4", "2", "borrowId").values()) {
            if (!str(user, "id").equals(str(a, "userId"))) continue;
            JsonObject type = store.get("assetTypes", str(a, "categoryId"));
            a.addProperty("modelName", type == null ? null : str(type, "name"));
            out.add(a);
        }
        JsonObject reply = Reply.okObject();
        reply.add("applys", out);
        return Reply.json(reply);
    }

    /** AssetModelResp {modelNames [{modelName, inventorys}]}: the group's stored items of a type (1 fixed, 2 consumable) not yet scrapped. */
    Reply scrappable(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        Map<String, JsonObject> models = new LinkedHashMap<>();
        for (Map.Entry<Long, JsonObject> e : applys(str(group, "id"), "1", "5", "inventoryId").entrySet()) {
            JsonObject a = e.getValue();
            JsonObject type = store.get("assetTypes", str(a, "categoryId"));
            if (type == null || !str(type, "type").equals(req.param("type"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", e.getKey());
            item.addProperty("categoryId", num(a, "categoryId", 0));
            item.addProperty("asseName", str(type, "name"));
            item.addProperty("asseParentName", str(type, "parentName"));
            item.addProperty("modelName", str(a, "modelName"));
            item.addProperty("serialNumber", str(a, "serialNumber"));
            item.addProperty("count", num(a, "applyAmount", 1));
            item.addProperty("asseType", str(type, "type"));
            String name = str(a, "modelName") == null ? str(type, "name") : str(a, "modelName");
            JsonObject model = models.get(name);
            if (model == null) {
                model = new JsonObject();
                model.addProperty("modelName", name);
                model.addProperty("categoryName", str(type, "name"));
                model.add("inventorys", new JsonArray());
                models.put(name, model);
            }
            model.getAsJsonArray("inventorys").add(item);
        }
        JsonObject reply = Reply.okObject();
        reply.add("modelNames", array(new java.util.ArrayList<>(models.values())));
        return Reply.json(reply);
    }
}
