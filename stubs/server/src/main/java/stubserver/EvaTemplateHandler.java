// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An evaluation template's detail (CourseServer.queryTemplateDetial): one of the school's own
 * entries in "courseTemplates" ({id, groupId, type, title, extension (its subjects as a JSON
 * list), extensionType, metaDatas, categories [{id, name, serialNumber, score, childs}]}), with
 * its total score summed from its categories.
 */
class EvaTemplateHandler extends Area {
    private final GroupHandler groups;

    EvaTemplateHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/course/query/template/{templateId}.json", this::detail);
    }

    /** TemplateMessage {code, template {..., score}} for a member of the template's group. */
    Reply detail(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject t = store.get("courseTemplates", req.pathVars.get("templateId"));
        if (t == null) return Reply.error(Reply.NOT_FOUND, "no such template");
        JsonObject group = groups.findGroup(str(t, "groupId"));
        if (group == null || !groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of the template's group");
        JsonObject template = t.deepCopy();
        double score = 0;
        if (t.has("categories") && t.get("categories").isJsonArray()) {
            for (JsonElement c : t.getAsJsonArray("categories")) {
                String s = str(c.getAsJsonObject(), "score");
                score += s == null ? 0 : Double.parseDouble(s);
            }
        }
        template.addProperty("score", (int) Math.round(score));
        JsonObject reply = Reply.okObject();
        reply.add("template", template);
        return Reply.json(reply);
    }
}
