// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover page's courses: its columns are the categories that courses are typed under
 * (CategoryResp.tags), and under each column stand its courses (find/index) or their lessons
 * (find/mediaIndex) as CourseResp {data:{banners, courseTags}}; courses with a cover are banners.
 * A column's courses are also listed a page at a time (find/courses).
 */
class DiscoverCourseHandler extends Area {

    DiscoverCourseHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/course/find/message/tags", this::tags);
        server.route("GET", "/business/course/find/index", this::index);
        server.route("GET", "/business/course/find/mediaIndex", this::mediaIndex);
        server.route("GET", "/business/course/find/courses", this::courses);
        server.route("GET", "/business/course/details/{msgId}", this::details);
    }

    /** The live categories that some course is typed under, in category order. */
    private List<JsonObject> columns() {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("categories")) {
            if ("d".equals(str(c, "status"))) continue;
            for (JsonObject course : store.list("courses")) {
                if (str(c, "id").equals(str(course, "type"))) {
                    found.add(c);
                    break;
                }
            }
        }
        return found;
    }

    /** {tags:[Category {id, name, value, logo}]}. */
    Reply tags(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray tags = new JsonArray();
        for (JsonObject c : columns()) {
            JsonObject t = new JsonObject();
            t.add("id", c.get("id"));
            t.addProperty("name", str(c, "name"));
            t.addProperty("value", str(c, "id"));
            t.addProperty("logo", str(c, "logo"));
            tags.add(t);
        }
        JsonObject reply = Reply.okObject();
        reply.add("tags", tags);
        return Reply.json(reply);
    }

    /** courseTags:[{name, value, courseOutlineList:[{id, groupId, name, logo, courseIntro, mediaCount, category}]}]. */
    Reply index(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray courseTags = new JsonArray();
        for (JsonObject column : columns()) {
            JsonArray outlines = new JsonArray();
            for (JsonObject c : coursesOf(column)) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("id"));
                o.addProperty("groupId", str(c, "groupId"));
                o.addProperty("name", str(c, "name"));
                o.addProperty("logo", str(c, "logo"));
                o.addProperty("courseIntro", str(c, "briefIntro"));
                o.addProperty("mediaCount", lessons(c).size());
                o.addProperty("category", num(column, "id", 0));
                outlines.add(o);
            }
            JsonObject tag = tag(column);
            tag.add("courseOutlineList", outlines);
            courseTags.add(tag);
        }
        return data(courseTags);
    }

    /** courseTags:[{name, value, messages:[{id, groupId, groupNumber, title, content, medias}]}]. */
    Reply mediaIndex(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray courseTags = new JsonArray();
        for (JsonObject column : columns()) {
            JsonArray messages = new JsonArray();
            for (JsonObject c : coursesOf(column)) {
                for (JsonObject lesson : lessons(c)) {
                    String name = str(lesson, "fileName");
                    JsonObject m = new JsonObject();
                    m.addProperty("id", str(lesson, "id"));
                    m.addProperty("fileName", name);
                    m.addProperty("type", str(lesson, "type"));
                    m.addProperty("url", str(lesson, "url"));
                    int dot = name == null ? -1 : name.lastIndexOf('.');
                    m.addProperty("extension", dot >= 0 ? name.substring(dot + 1) : "");
                    JsonArray medias = new JsonArray();
                    medias.add(m);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(lesson, "id"));
                    o.addProperty("groupId", str(c, "groupId"));
                    o.addProperty("groupNumber", str(c, "groupNumber"));
                    o.addProperty("title", name);
                    o.addProperty("content", str(c, "name"));
                    o.add("medias", medias);
                    messages.add(o);
                }
            }
            JsonObject tag = tag(column);
            tag.add("messages", messages);
            courseTags.add(tag);
        }
        return data(courseTags);
    }

    /**
     * CourseListResp {currentPage (the next page to ask), hasNextPage, list:[CourseInfo {id,
     * groupId, name, description, logo, count (its lessons)}]}: the courses of column subject,
     * ten a page from page 0.
     */
    Reply courses(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject column = store.get("categories", req.param("subject"));
        if (column == null) return Reply.error(Reply.NOT_FOUND, "no such column");
        List<JsonObject> found = coursesOf(column);
        int page = (int) Math.max(0, req.longParam(0, "currentPage"));
        JsonArray list = new JsonArray();
        for (int i = page * 10; i < found.size() && i < page * 10 + 10; i++) {
            JsonObject c = found.get(i);
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.addProperty("groupId", str(c, "groupId"));
            o.addProperty("name", str(c, "name"));
            o.addProperty("description", str(c, "briefIntro"));
            o.addProperty("logo", str(c, "logo"));
            o.addProperty("count", lessons(c).size());
            list.add(o);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("currentPage", page + 1);
        reply.addProperty("hasNextPage", found.size() > page * 10 + 10 ? 1 : 0);
        reply.add("list", list);
        return Reply.json(reply);
    }

    /**
     * VideoMessageResp {entity:{courseTitle, playCount, medias:[the lesson], courses:[FileMessage
     * {messageId, fileName} of each lesson of its course], replies:[], praises:[]}}: the lesson
     * whose message id is msgId.
     */
    Reply details(Req req) {
        if (user(req) == null) return notSignedIn();
        String msgId = req.pathVars.get("msgId");
        for (JsonObject c : store.list("courses")) {
            List<JsonObject> all = lessons(c);
            for (JsonObject lesson : all) {
                if (!String.valueOf(msgId).equals(str(lesson, "id"))) continue;
                JsonArray medias = new JsonArray();
                medias.add(lesson);
                JsonArray courses = new JsonArray();
                for (JsonObject l : all) {
                    JsonObject f = new JsonObject();
                    f.addProperty("messageId", str(l, "id"));
                    f.addProperty("fileName", str(l, "fileName"));
                    courses.add(f);
                }
                JsonObject entity = new JsonObject();
                entity.addProperty("courseTitle", str(c, "name"));
                entity.addProperty("playCount", "0");
                entity.add("medias", medias);
                entity.add("courses", courses);
                entity.add("replies", new JsonArray());
                entity.add("praises", new JsonArray());
                JsonObject reply = Reply.okObject();
                reply.add("entity", entity);
                return Reply.json(reply);
            }
        }
        return Reply.error(Reply.NOT_FOUND, "no such lesson");
    }

    private List<JsonObject> coursesOf(JsonObject column) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("courses")) {
            if (str(column, "id").equals(str(c, "type"))) found.add(c);
        }
        return found;
    }

    /** The media of a course's chapters, in order. */
    private static List<JsonObject> lessons(JsonObject course) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (!course.has("courseOutlines")) return found;
        for (JsonElement chapter : course.getAsJsonArray("courseOutlines")) {
            JsonElement m = chapter.getAsJsonObject().get("medias");
            if (m == null || !m.isJsonArray()) continue;
            for (JsonElement lesson : m.getAsJsonArray()) found.add(lesson.getAsJsonObject());
        }
        return found;
    }

    private static JsonObject tag(JsonObject column) {
        JsonObject tag = new JsonObject();
        tag.addProperty("name", str(column, "name"));
        tag.add("value", column.get("id"));
        return tag;
    }

    /** CourseResp {data:{banners:[{logo, groupId, title}], courseTags}}. */
    private Reply data(JsonArray courseTags) {
        JsonArray banners = new JsonArray();
        for (JsonObject c : store.list("courses")) {
            if (str(c, "logo") == null || str(c, "logo").isEmpty()) continue;
            JsonObject b = new JsonObject();
            b.addProperty("logo", str(c, "logo"));
            b.addProperty("groupId", str(c, "groupId"));
            b.addProperty("title", str(c, "name"));
            banners.add(b);
        }
        JsonObject data = new JsonObject();
        data.add("banners", banners);
        data.add("courseTags", courseTags);
        JsonObject reply = Reply.okObject();
        reply.add("data", data);
        return Reply.json(reply);
    }
}
