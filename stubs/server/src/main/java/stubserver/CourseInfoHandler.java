// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A course's page (table "courses" of CourseHandler): its introduction, and its resources, the
 * media of all its chapters.
 */
class CourseInfoHandler extends Area {

    CourseInfoHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/course/intro/{groupId}", this::intro);
        server.route("GET", "/business/course/mediaList/{groupId}", this::mediaList);
    }

    /** CourseInfo {code, courseName, courseIntro, logo, count (its media)}. */
    Reply intro(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject course = store.get("courses", req.pathVars.get("groupId"));
        if (course == null) return Reply.error(Reply.NOT_FOUND, "no such course");
        JsonObject reply = Reply.okObject();
        reply.addProperty("courseName", str(course, "name"));
        reply.addProperty("courseIntro", str(course, "briefIntro"));
        reply.addProperty("logo", str(course, "logo"));
        reply.addProperty("count", medias(course).size());
        return Reply.json(reply);
    }

    /** MediaListResp {code, medias:[{id, fileName, type, fileId, remark (its address), readCount (its plays)}]}. */
    Reply mediaList(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject course = store.get("courses", req.pathVars.get("groupId"));
        if (course == null) return Reply.error(Reply.NOT_FOUND, "no such course");
        JsonObject reply = Reply.okObject();
        reply.add("medias", medias(course));
        return Reply.json(reply);
    }

    private static JsonArray medias(JsonObject course) {
        JsonArray found = new JsonArray();
        if (!course.has("courseOutlines")) return found;
        for (JsonElement chapter : course.getAsJsonArray("courseOutlines")) {
            JsonElement m = chapter.getAsJsonObject().get("medias");
            if (m == null || !m.isJsonArray()) continue;
            for (JsonElement lesson : m.getAsJsonArray()) {
                JsonObject l = lesson.getAsJsonObject();
                JsonObject media = new JsonObject();
                media.add("id", l.get("id"));
                media.addProperty("fileName", str(l, "fileName"));
                media.addProperty("type", str(l, "type"));
                media.addProperty("fileId", str(l, "url"));
                media.addProperty("remark", str(l, "url"));
                media.addProperty("readCount", num(l, "playCount", 0));
                found.add(media);
            }
        }
        return found;
    }
}
