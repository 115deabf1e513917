// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Students' medals: a group's medals (categories of type 4, a parent with its medals as childs)
 * and, for one student, the medals the group's evaluation messages gave them (each message's
 * extensionType lists its medals in datas, its toUsers the students), counted by medal under
 * the medal's parent; a person card's medal wall lists the same medals without their parents.
 */
class EvaluateHandler extends Area {

    EvaluateHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getEvaluationCategroy.json", this::medals);
        server.route("GET", "/business/classmanage/getNewMedalCollege.json", this::college);
        server.route("GET", "/business/classmanage/getMedalCollege.json", this::wall);
    }

    /** CategoryResp {categorys [parent {childs [medal with its parentName]}]}: the medals of a group. */
    Reply medals(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupId = req.param("groupId");
        JsonArray parents = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (!"4".equals(str(c, "type")) || "d".equals(str(c, "status")) || str(c, "parentId") != null
                    || !(str(c, "groupId") == null || str(c, "groupId").equals(groupId))) continue;
            JsonObject parent = c.deepCopy();
            JsonArray childs = new JsonArray();
            for (JsonObject m : store.list("categories")) {
                if (!str(c, "id").equals(str(m, "parentId")) || "d".equals(str(m, "status"))) continue;
                // Each medal names its parent, as the evaluation's medals carry it to their card.
                JsonObject medal = m.deepCopy();
                medal.addProperty("parentName", str(c, "name"));
                childs.add(medal);
            }
            parent.add("childs", childs);
            parents.add(parent);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", parents);
        return Reply.json(reply);
    }

    /** ItemStatisticsResp2 {remark (the student's name), itemStatistics [{categoryName, childs}]}. */
    Reply college(Req req) {
        if (user(req) == null) return notSignedIn();
        String userId = req.param("userId");
        if (userId == null) return Reply.error(Reply.FAIL, "no student given");
        JsonObject group = new GroupHandler(server).findGroup(req.param("gns"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonObject student = store.get("users", userId);
        JsonObject reply = Reply.okObject();
        reply.addProperty("remark", student != null ? str(student, "name") : null);
        JsonArray list = new JsonArray();
        for (JsonObject s : sections(group, userId).values()) list.add(s);
        reply.add("itemStatistics", list);
        return Reply.json(reply);
    }

    /** sgs (the group), ownerId (the student): ItemStatisticsResp {itemStatistics [{categoryName, categoryLogo, value, count}]}: the medal wall, each medal the student was given once. */
    Reply wall(Req req) {
        if (user(req) == null) return notSignedIn();
        String userId = req.param("ownerId");
        if (userId == null) return Reply.error(Reply.FAIL, "no student given");
        JsonObject group = new GroupHandler(server).findGroup(req.param("sgs"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray list = new JsonArray();
        for (JsonObject s : sections(group, userId).values()) list.addAll(s.getAsJsonArray("childs"));
        JsonObject reply = Reply.okObject();
        reply.add("itemStatistics", list);
        return Reply.json(reply);
    }

    /** The medals the group's evaluation messages gave the student, counted, by the medal's parent's name. */
    private Map<String, JsonObject> sections(JsonObject group, String userId) {
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (JsonObject m : store.list("messages")) {
            if (!str(group, "id").equals(str(m, "groupId")) || str(m, "extensionType") == null
                    || !m.has("toUsers") || !given(m.getAsJsonArray("toUsers"), userId)) continue;
            JsonObject medal = JsonParser.parseString(str(m, "extensionType")).getAsJsonObject();
            if (!medal.has("datas")) continue;
            for (JsonElement e : medal.getAsJsonArray("datas")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject item = items.get(str(d, "id"));
                if (item == null) {
                    JsonObject parent = store.get("categories", str(d, "parentId"));
                    String sectionName = parent != null ? str(parent, "name") : str(d, "parentName");
                    JsonObject section = sections.get(sectionName);
                    if (section == null) {
                        section = new JsonObject();
                        section.addProperty("categoryName", sectionName);
                        if (parent != null) section.addProperty("categoryId", num(parent, "id", 0));
                        section.add("childs", new JsonArray());
                        sections.put(sectionName, section);
                    }
                    item = new JsonObject();
                    item.addProperty("categoryId", num(d, "id", 0));
                    item.addProperty("categoryName", str(d, "name"));
                    item.addProperty("categoryLogo", str(d, "logo"));
                    item.addProperty("value", str(d, "value"));
                    item.addProperty("score", num(d, "value", 0));
                    item.addProperty("count", 0);
                    section.getAsJsonArray("childs").add(item);
                    items.put(str(d, "id"), item);
                }
                item.addProperty("count", item.get("count").getAsInt() + 1);
            }
        }
        return sections;
    }

    private static boolean given(JsonArray toUsers, String userId) {
        for (JsonElement e : toUsers) {
            if (userId.equals(str(e.getAsJsonObject(), "userId"))) return true;
        }
        return false;
    }
}
