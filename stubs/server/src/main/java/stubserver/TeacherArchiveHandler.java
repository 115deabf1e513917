// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A teacher's archive (StaffArchive): the titles a teacher holds (positionalTitles, sent inside
 * each user's userJson) and the resume entries, education and work (curriculumVitaes). An entry
 * with a known id is changed, one with status "d" is deleted, any other is added.
 */
class TeacherArchiveHandler extends Area {

    TeacherArchiveHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/teacher/modify.json", this::modify);
        server.route("POST", "/business/teacher/updateResume.json", this::updateResume);
    }

    /** StaffArchive {users:[{id, userJson:"{positionalTitles:[...]}"}]}: the user's own titles. */
    Reply modify(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement users = req.jsonObject().get("users");
        if (users == null || !users.isJsonArray() || users.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no user given");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement u : users.getAsJsonArray()) {
            JsonObject detail = u.getAsJsonObject();
            if (!str(user, "id").equals(str(detail, "id"))) {
                return Reply.error(Reply.FORBIDDEN, "only your own archive can be changed");
            }
            String userJson = str(detail, "userJson");
            JsonObject archive = userJson == null ? new JsonObject() : JsonParser.parseString(userJson).getAsJsonObject();
            save("teacherTitles", archive.get("positionalTitles"), str(user, "id"), saved);
        }
        JsonObject reply = Reply.okObject();
        reply.add("positionalTitles", saved);
        return Reply.json(reply);
    }

    /** StaffArchive {curriculumVitaes:[...]}: the signed-in user's resume entries. */
    Reply updateResume(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement entries = req.jsonObject().get("curriculumVitaes");
        if (entries == null || !entries.isJsonArray() || entries.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no resume entry given");
        }
        JsonArray saved = new JsonArray();
        save("resumes", entries, str(user, "id"), saved);
        JsonObject reply = Reply.okObject();
        reply.add("curriculumVitaes", saved);
        return Reply.json(reply);
    }

    private void save(String table, JsonElement entries, String userId, JsonArray saved) {
        if (entries == null || !entries.isJsonArray()) return;
        for (JsonElement e : entries.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject kept = store.get(table, str(in, "id"));
            if (kept != null && !userId.equals(str(kept, "userId"))) continue;
            if ("d".equals(str(in, "status"))) {
                if (kept != null) store.remove(table, str(kept, "id"));
                continue;
            }
            if (kept == null) {
                kept = new JsonObject();
                kept.addProperty("id", store.nextId());
                kept.addProperty("createTime", now());
            }
            for (String k : in.keySet()) {
                if (!"id".equals(k) && !in.get(k).isJsonNull()) kept.add(k, in.get(k));
            }
            kept.addProperty("userId", userId);
            store.put(table, str(kept, "id"), kept);
            saved.add(kept);
        }
    }
}
