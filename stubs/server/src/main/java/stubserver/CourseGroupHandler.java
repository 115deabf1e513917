package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Course groups made by a teacher (AddCourseGroupFragment): CourseListResp {course:{name, logo,
 * roleId, bodyId, disciplineId, categorys, schoolId, openRange, columns, sort, ...}}. A course
 * group needs a name and at least one column; it is kept with its creator and returned as the
 * GroupResp's group.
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
