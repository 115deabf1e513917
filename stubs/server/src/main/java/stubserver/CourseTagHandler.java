// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The course tags of a school (CategoryResp.tags): each top category the school keeps, with its
 * child categories as the tags to pick from.
 */
class CourseTagHandler extends Area {

    CourseTagHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/course/find/tags", this::tags);
    }

    /** schoolId: {tags:[{id, name, children:[{id, name, parentId}]}]}. */
    Reply tags(Req req) {
        if (user(req) == null) return notSignedIn();
        String schoolId = req.param("schoolId");
        if (schoolId == null) {
            return Reply.error(Reply.FAIL, "a school is needed");
        }
        JsonArray tags = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (schoolId.equals(str(c, "groupId")) && str(c, "parentId") == null && !"d".equals(str(c, "status"))) {
                JsonArray children = new JsonArray();
                for (JsonObject child : store.list("categories")) {
                    if (str(c, "id").equals(str(child, "parentId")) && !"d".equals(str(child, "status"))) {
                        children.add(child);
                    }
                }
                if (children.size() > 0) {
                    JsonObject tag = c.deepCopy();
                    tag.add("children", children);
                    tags.add(tag);
                }
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("tags", tags);
        return Reply.json(reply);
    }
}
