// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A teacher's development archive (StaffArchive {item:{basicInfo}}): one row a part of the archive,
 * its value worked out from what the store keeps for that teacher (name, titles, sent messages).
 */
class TeacherDevHandler extends Area {

    TeacherDevHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/teacher/getEvaluactionItems.json", this::items);
    }

    /** groupNumber: the teacher's user id. */
    Reply items(Req req) {
        if (user(req) == null) return notSignedIn();
        String teacher = req.param("groupNumber");
        JsonObject u = teacher == null ? null : store.get("users", teacher);
        if (u == null) return Reply.error(Reply.FAIL, "no such teacher");
        int titles = 0;
        for (JsonObject t : store.list("teacherTitles")) {
            if (teacher.equals(str(t, "userId"))) titles++;
        }
        int sent = 0;
        for (JsonObject m : store.list("messages")) {
            if (teacher.equals(str(m, "fromUserId")) && !"d".equals(str(m, "status"))) sent++;
        }
        JsonArray rows = new JsonArray();
        rows.add(row("5", "Name", str(u, "name")));
        rows.add(row("3", "Titles", String.valueOf(titles)));
        rows.add(row("7", "Research", String.valueOf(sent)));
        JsonObject item = new JsonObject();
        item.add("basicInfo", rows);
        JsonObject reply = Reply.okObject();
        reply.add("item", item);
        return Reply.json(reply);
    }

    private static JsonObject row(String type, String name, String value) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("name", name);
        r.addProperty("value", value);
        return r;
    }
}
