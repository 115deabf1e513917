// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Message templates: a template ({title, logo (its cover's file id), appType, groupId, message};
 * a title only when its form gives one) is saved for a group and listed for its message type, each
 * as its message with the template's title and id, and counted for the publish page's template row
 * (no drafts are kept here).
 */
class TemplateHandler extends Area {

    private final GroupHandler groups;

    TemplateHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/message/modify/template", this::save);
        server.route("GET", "/business/message/query/template", this::list);
        server.route("GET", "/business/message/query/template/count", this::count);
    }

    /** The group's templates of the appType, as the list gives them. */
    private List<JsonObject> templates(JsonObject group, String appType) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject t : store.list("messageTemplates")) {
            if (group != null && str(group, "id").equals(str(t, "groupId"))
                    && (appType == null || appType.equals(str(t, "appType")))) {
                found.add(t);
            }
        }
        return found;
    }

    /** groupId (number), appType: CountResp2 {code, count}: the templates the list would give. */
    Reply count(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.addProperty("count", templates(groups.findGroup(req.param("groupId")), req.param("appType")).size());
        return Reply.json(reply);
    }

    /**
     * MessageTemplate (the template form, with its title), AppInfo2 under "template" (a publish
     * page's save-as-template row: type "3" with its message) or TemplateInfo (a card's menu: type
     * "1" with the message's id as originalId, whose kept message it takes): a known id is replaced
     * by its owner, others are added; MessageListResp {code, template {id}}.
     */
    Reply save(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        if (in.has("template") && in.get("template").isJsonObject()) in = in.getAsJsonObject("template");
        JsonObject group = groups.findGroup(str(in, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonObject t = in.deepCopy();
        if (str(in, "originalId") != null) {
            JsonObject original = store.get("messages", str(in, "originalId"));
            if (original == null) return Reply.error(Reply.NOT_FOUND, "no such message");
            t.add("message", original.deepCopy());
        }
        String id = str(in, "id");
        JsonObject old = id == null ? null : store.get("messageTemplates", id);
        if (old != null && !str(user, "id").equals(str(old, "userId"))) return Reply.error(Reply.FORBIDDEN, "not the template's author");
        if (old == null) id = String.valueOf(store.nextId());
        t.addProperty("id", id);
        t.addProperty("groupId", str(group, "id"));
        t.addProperty("userId", str(user, "id"));
        t.addProperty("modifyTime", now());
        store.put("messageTemplates", id, t);
        JsonObject saved = new JsonObject();
        saved.addProperty("id", id);
        JsonObject reply = Reply.okObject();
        reply.add("template", saved);
        return Reply.json(reply);
    }

    /** MessageListResp {messages}: the group's templates of the appType. */
    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        JsonArray out = new JsonArray();
        for (JsonObject t : templates(group, req.param("appType"))) {
            JsonObject m = t.has("message") && t.get("message").isJsonObject() ? t.getAsJsonObject("message").deepCopy() : new JsonObject();
            m.addProperty("id", num(t, "id", 0));
            m.addProperty("title", str(t, "title"));
            if (str(t, "logo") != null) m.addProperty("logo", str(t, "logo"));
            out.add(m);
        }
        JsonObject reply = Reply.okObject();
        reply.add("messages", out);
        return Reply.json(reply);
    }
}
