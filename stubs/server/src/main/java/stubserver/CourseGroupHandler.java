// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Course groups made by a teacher (AddCourseGroupFragment): CourseListResp {course:{name, logo,
 * roleId, bodyId, disciplineId, categorys, schoolId, openRange, columns, sort, ...}}. A course
 * group needs a name and at least one column; it is kept with its creator and returned as the
 * GroupResp's group. A course carrying a group's id changes that group's teaching time, place or
 * introduction.
 */
class CourseGroupHandler extends Area {

    CourseGroupHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/group/addCourseGroup.json", this::add);
    }

    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject course = in.has("course") && in.get("course").isJsonObject() ? in.getAsJsonObject("course") : null;
        if (course == null) return Reply.error(Reply.FAIL, "no course group given");
        JsonObject kept = str(course, "id") != null ? store.get("groups", str(course, "id")) : null;
        if (kept != null) {
            // A course group's own fields (teaching time, place, introduction) changed by its creator.
            if (!str(user, "id").equals(str(kept, "creator"))) return Reply.error(Reply.FORBIDDEN, "only the creator edits the course");
            for (String field : new String[]{"sessionTime", "address", "description"}) {
                if (course.has(field)) kept.add(field, course.get(field));
            }
            store.put("groups", str(kept, "id"), kept);
            JsonObject reply = Reply.okObject();
            reply.add("group", kept);
            return Reply.json(reply);
        }
        String name = str(course, "name");
        if (name == null || name.trim().isEmpty()) return Reply.error(Reply.FAIL, "a course group needs a name");
        JsonArray columns = course.has("columns") && course.get("columns").isJsonArray() ? course.getAsJsonArray("columns") : null;
        if (columns == null || columns.size() == 0) return Reply.error(Reply.FAIL, "a course group needs a column");
        JsonObject g = course.deepCopy();
        long id = store.nextId();
        g.addProperty("id", id);
        g.addProperty("number", String.valueOf(id));
        g.addProperty("name", name.trim());
        g.addProperty("creator", str(user, "id"));
        g.addProperty("status", "1");
        g.addProperty("createTime", now());
        store.put("courseGroups", String.valueOf(id), g);
        JsonObject reply = Reply.okObject();
        reply.add("group", g);
        return Reply.json(reply);
    }
}
