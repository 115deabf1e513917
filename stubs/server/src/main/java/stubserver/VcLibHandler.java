// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A course group's lesson templates (CourseServer.queryTemplateLists), such as the evaluation
 * templates a lesson design goes with. They are the school's own entries, kept in table
 * "courseTemplates" ({id, groupId, type, title, content}); the list answers those of one group,
 * of the app type asked for when one is given, 20 to a page.
 */
class VcLibHandler extends Area {
    private static final int PAGE = 20;
    private final GroupHandler groups;

    VcLibHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/course/query/template/list/{groupId}.json", this::templates);
    }

    /** TemplateListResp {templates:[...], currentPage, hasNextPage (1 or 0)}. */
    Reply templates(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.pathVars.get("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        String appType = req.param("appType");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject t : store.list("courseTemplates")) {
            if (str(group, "id").equals(str(t, "groupId"))
                    && (appType == null || str(t, "type") == null || appType.equals(str(t, "type")))) {
                all.add(t);
            }
        }
        int page = (int) Math.max(1, req.longParam(1, "currentPage"));
        int from = Math.min(all.size(), (page - 1) * PAGE);
        int to = Math.min(all.size(), from + PAGE);
        JsonObject reply = Reply.okObject();
        reply.add("templates", array(all.subList(from, to)));
        reply.addProperty("currentPage", page);
        reply.addProperty("hasNextPage", to < all.size() ? 1 : 0);
        return Reply.json(reply);
    }
}
