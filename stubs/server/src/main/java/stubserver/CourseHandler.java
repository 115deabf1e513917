// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Courses that a member builds in a group (table "courses": id, groupId, name, logo, type,
 * briefIntro, groupNumber of the group it belongs to, organizerId), a member's own courses of a
 * group, newer than the version stamp ts the app sends, and a course's directory: its chapters,
 * each with its media, as the course's organizer enters them (POST of the catalogue path). Courses
 * are found by a word of their name or by their tag (type), ten a page.
 */
class CourseHandler extends Area {
    private final GroupHandler groups;

    CourseHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/rest/course/build/myself.json", this::build);
        server.route("GET", "/business/course/query/myself", this::mine);
        server.route("GET", "/business/course/find/courseMore", this::findCourses);
        server.route("POST", "/business/course/catalogue/{groupId}", this::saveCatalogue);
        server.route("GET", "/business/course/catalogue/{groupId}", this::catalogue);
        server.route("GET", "/business/course/find/mediaMore", this::findLessons);
        server.route("GET", "/business/course/details/{msgId}", this::lessonDetail);
        server.route("GET", "/business/course/play/url/{id}", this::playUrl);
    }

    /** CourseResp2 {GroupNumber, Name, Briefintro, HeadImage, Type}: GroupResp {groups:[course]}. */
    Reply build(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("GroupNumber", "groupNumber"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        String name = req.param("Name", "name");
        if (name == null || name.trim().isEmpty()) return Reply.error(Reply.FAIL, "a course needs a name");
        JsonObject course = new JsonObject();
        long id = store.nextId();
        course.addProperty("id", id);
        course.addProperty("groupId", String.valueOf(id));
        course.addProperty("name", name.trim());
        course.addProperty("briefIntro", req.param("Briefintro", "briefIntro"));
        course.addProperty("logo", req.param("HeadImage", "logo"));
        course.addProperty("type", req.param("Type", "type") != null ? req.param("Type", "type") : "1");
        course.addProperty("groupNumber", str(group, "number"));
        course.addProperty("organizerId", str(user, "id"));
        course.addProperty("createTime", now());
        course.addProperty("ts", store.nextTs());
        store.put("courses", String.valueOf(id), course);
        JsonArray built = new JsonArray();
        built.add(course);
        JsonObject reply = Reply.okObject();
        reply.add("groups", built);
        return Reply.json(reply);
    }

    /** GroupResp {ts, groups:[course]}: the signed-in user's courses of a group (groupId: id or number). */
    Reply mine(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        long since = req.longParam(0, "ts");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("courses")) {
            if (str(group, "number").equals(str(c, "groupNumber")) && str(user, "id").equals(str(c, "organizerId"))
                    && num(c, "ts", 0) > since) {
                found.add(c);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("ts", store.nextTs());
        reply.add("groups", array(found));
        return Reply.json(reply);
    }

    /** {courseOutlines:[MediaGroup {name, medias:[FileInfo {fileName, type, url}]}]}, by the organizer. */
    Reply saveCatalogue(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject course = store.get("courses", req.pathVars.get("groupId"));
        if (course == null) return Reply.error(Reply.NOT_FOUND, "no such course");
        if (!str(user, "id").equals(str(course, "organizerId"))) {
            return Reply.error(Reply.FORBIDDEN, "only the course's organizer edits its directory");
        }
        com.google.gson.JsonElement outlines = req.jsonObject().get("courseOutlines");
        if (outlines == null || !outlines.isJsonArray()) return Reply.error(Reply.FAIL, "no chapters given");
        for (com.google.gson.JsonElement chapter : outlines.getAsJsonArray()) {
            com.google.gson.JsonElement medias = chapter.getAsJsonObject().get("medias");
            if (medias != null && medias.isJsonArray()) {
                for (com.google.gson.JsonElement m : medias.getAsJsonArray()) {
                    // Each item is playable once kept ("0"), and is a lesson with its own message id.
                    m.getAsJsonObject().addProperty("status", "0");
                    if (!m.getAsJsonObject().has("id")) m.getAsJsonObject().addProperty("id", store.nextId());
                }
            }
        }
        course.add("courseOutlines", outlines);
        store.put("courses", str(course, "id"), course);
        return catalogue(req);
    }

    /** CourseOutlineResp {courseOutlines:[MediaGroup]}: the course's chapters. */
    Reply catalogue(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject course = store.get("courses", req.pathVars.get("groupId"));
        if (course == null) return Reply.error(Reply.NOT_FOUND, "no such course");
        JsonObject reply = Reply.okObject();
        reply.add("courseOutlines", course.has("courseOutlines") ? course.get("courseOutlines") : new JsonArray());
        return Reply.json(reply);
    }

    /**
     * CourseResp {data:{currentPage, hasNextPage, courseOutlines:[{id, groupId, name, logo,
     * courseIntro, mediaCount, category}]}}: courses whose name holds keyword, of tag tagid.
     */
    Reply findCourses(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String keyword = req.param("keyword");
        String tag = req.param("tagid");
        long page = Math.max(1, req.longParam(1, "currentPage"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("courses")) {
            String name = str(c, "name");
            if ((keyword == null || keyword.trim().isEmpty() || name.toLowerCase().contains(keyword.trim().toLowerCase()))
                    && (tag == null || tag.equals(str(c, "type")))) {
                found.add(c);
            }
        }
        JsonArray outlines = new JsonArray();
        int from = (int) ((page - 1) * 10);
        for (int i = from; i < found.size() && i < from + 10; i++) {
            JsonObject c = found.get(i);
            int media = 0;
            if (c.has("courseOutlines")) {
                for (com.google.gson.JsonElement chapter : c.getAsJsonArray("courseOutlines")) {
                    com.google.gson.JsonElement m = chapter.getAsJsonObject().get("medias");
                    media += m != null && m.isJsonArray() ? m.getAsJsonArray().size() : 0;
                }
            }
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.addProperty("groupId", str(c, "groupId"));
            o.addProperty("name", str(c, "name"));
            o.addProperty("logo", str(c, "logo"));
            o.addProperty("courseIntro", str(c, "briefIntro"));
            o.addProperty("mediaCount", media);
            o.addProperty("category", num(c, "type", 0));
            outlines.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page);
        data.addProperty("hasNextPage", found.size() > from + 10 ? 1 : 0);
        data.add("courseOutlines", outlines);
        JsonObject reply = Reply.okObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    /** The lessons (catalogue media) of every course, in course order, with the course of each. */
    private List<JsonObject[]> lessons() {
        List<JsonObject[]> found = new ArrayList<JsonObject[]>();
        for (JsonObject c : store.list("courses")) {
            if (!c.has("courseOutlines")) continue;
            for (com.google.gson.JsonElement chapter : c.getAsJsonArray("courseOutlines")) {
                com.google.gson.JsonElement m = chapter.getAsJsonObject().get("medias");
                if (m == null || !m.isJsonArray()) continue;
                for (com.google.gson.JsonElement lesson : m.getAsJsonArray()) {
                    found.add(new JsonObject[]{c, lesson.getAsJsonObject()});
                }
            }
        }
        return found;
    }

    /** A lesson's media as Media reads it: fileName, type, url and extension (the name's suffix). */
    private static JsonObject media(JsonObject lesson) {
        JsonObject m = new JsonObject();
        String name = str(lesson, "fileName");
        m.add("id", lesson.get("id"));
        m.addProperty("fileName", name);
        m.addProperty("type", str(lesson, "type"));
        m.addProperty("url", str(lesson, "url"));
        int dot = name.lastIndexOf('.');
        m.addProperty("extension", dot >= 0 ? name.substring(dot + 1) : "");
        return m;
    }

    /**
     * CourseResp {data:{currentPage, hasNextPage, messages:[Message {id, groupId, groupNumber,
     * title, medias:[media]}]}}: lessons whose name holds keyword, of courses of tag tagid.
     */
    Reply findLessons(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String keyword = req.param("keyword");
        String tag = req.param("tagid");
        long page = Math.max(1, req.longParam(1, "currentPage"));
        List<JsonObject[]> found = new ArrayList<JsonObject[]>();
        for (JsonObject[] cl : lessons()) {
            String name = str(cl[1], "fileName");
            if ((keyword == null || keyword.trim().isEmpty() || name.toLowerCase().contains(keyword.trim().toLowerCase()))
                    && (tag == null || tag.equals(str(cl[0], "type")))) {
                found.add(cl);
            }
        }
        JsonArray messages = new JsonArray();
        int from = (int) ((page - 1) * 10);
        for (int i = from; i < found.size() && i < from + 10; i++) {
            JsonObject o = new JsonObject();
            o.add("id", found.get(i)[1].get("id"));
            o.addProperty("groupId", str(found.get(i)[0], "groupId"));
            o.addProperty("groupNumber", str(found.get(i)[0], "groupNumber"));
            o.addProperty("title", str(found.get(i)[1], "fileName"));
            JsonArray medias = new JsonArray();
            medias.add(media(found.get(i)[1]));
            o.add("medias", medias);
            messages.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentPage", page);
        data.addProperty("hasNextPage", found.size() > from + 10 ? 1 : 0);
        data.add("messages", messages);
        JsonObject reply = Reply.okObject();
        reply.add("data", data);
        return Reply.json(reply);
    }

    /**
     * VideoMessageResp {entity:{courseTitle, playCount, medias:[media], courses:[FileMessage
     * {messageId, fileName}]}}: the lesson with the other lessons of its course, in order.
     */
    Reply lessonDetail(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String id = req.pathVars.get("msgId");
        List<JsonObject[]> all = lessons();
        for (JsonObject[] cl : all) {
            if (!id.equals(str(cl[1], "id"))) continue;
            JsonArray courses = new JsonArray();
            for (JsonObject[] other : all) {
                if (other[0] != cl[0]) continue;
                JsonObject f = new JsonObject();
                f.addProperty("messageId", str(other[1], "id"));
                f.addProperty("fileName", str(other[1], "fileName"));
                courses.add(f);
            }
            JsonArray medias = new JsonArray();
            medias.add(media(cl[1]));
            JsonObject entity = new JsonObject();
            entity.addProperty("courseTitle", str(cl[0], "name"));
            entity.addProperty("playCount", String.valueOf(num(cl[1], "playCount", 0)));
            entity.add("medias", medias);
            entity.add("courses", courses);
            JsonObject reply = Reply.okObject();
            reply.add("entity", entity);
            return Reply.json(reply);
        }
        return Reply.error(Reply.NOT_FOUND, "no such lesson");
    }

    /**
     * UrlResp {code, url}: the address a directory item plays, asked by its url (a link's comes
     * Base64-encoded in the url parameter, the id then "test"); a lesson of no course: not found.
     */
    Reply playUrl(Req req) {
        if (user(req) == null) return notSignedIn();
        String id = req.pathVars.get("id");
        if (req.param("url") != null) {
            id = new String(java.util.Base64.getDecoder().decode(req.param("url")), java.nio.charset.StandardCharsets.UTF_8);
        }
        for (JsonObject[] cl : lessons()) {
            if (id.equals(str(cl[1], "url"))) {
                JsonObject reply = Reply.okObject();
                reply.addProperty("url", id);
                return Reply.json(reply);
            }
        }
        return Reply.error(Reply.NOT_FOUND, "no such lesson");
    }
}
