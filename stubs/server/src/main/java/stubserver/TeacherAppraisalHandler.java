// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Teacher appraisals: the appraisal published in a message's msgJson ({title, questions:[{title,
 * options:[{content, score}]}], targets:[{name, userId}]}) is handed out with ids for its
 * questions, options and appraised teachers; a member's answers are kept per teacher and member.
 */
class TeacherAppraisalHandler extends Area {
    private final GroupHandler groups;

    TeacherAppraisalHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/teacher/getAppraisalTeacher.json", this::appraisal);
        server.route("POST", "/business/teacherappraisal/appraise/add", this::appraise);
    }

    private static JsonArray list(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The message's appraisal; questions, options and teachers get ids (kept) the first time. */
    private JsonObject appraisalOf(JsonObject message) {
        String json = str(message, "msgJson");
        if (json == null) return null;
        JsonObject a = JsonParser.parseString(json).getAsJsonObject();
        if (!a.has("id")) {
            a.addProperty("id", num(message, "id", 0));
            for (JsonElement e : list(a, "questions")) {
                e.getAsJsonObject().addProperty("id", store.nextId());
                for (JsonElement o : list(e.getAsJsonObject(), "options")) {
                    o.getAsJsonObject().addProperty("id", store.nextId());
                }
            }
            for (JsonElement t : list(a, "targets")) {
                t.getAsJsonObject().addProperty("id", store.nextId());
            }
            message.addProperty("msgJson", a.toString());
            store.put("messages", str(message, "id"), message);
        }
        return a;
    }

    /** The message if the user is a member of its group. */
    private JsonObject message(String msgId, JsonObject user) {
        JsonObject m = msgId == null ? null : store.get("messages", msgId);
        if (m == null) return null;
        JsonObject group = groups.findGroup(str(m, "groupId"));
        return group != null && groups.isMember(group, user) ? m : null;
    }

    /** AppraisalResp: the appraisal's title and questions, and each teacher with the user's answers. */
    Reply appraisal(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = message(req.param("msgId"), user);
        JsonObject a = m == null ? null : appraisalOf(m);
        if (a == null) return Reply.error(Reply.NOT_FOUND, "no such appraisal");
        JsonObject appraisal = new JsonObject();
        appraisal.addProperty("id", num(a, "id", 0));
        appraisal.addProperty("title", str(a, "title"));
        appraisal.add("questions", list(a, "questions"));
        JsonArray targets = new JsonArray();
        for (JsonElement e : list(a, "targets")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("groupId", str(m, "groupId"));
            JsonObject kept = store.get("teacherAppraisals", str(t, "id") + ":" + str(user, "id"));
            t.add("answers", kept != null ? list(kept, "answers") : new JsonArray());
            targets.add(t);
        }
        JsonObject reply = Reply.okObject();
        reply.add("appraisal", appraisal);
        reply.add("targetList", targets);
        return Reply.json(reply);
    }

    /** QuestionInfo {participant:{targetId, questions:[{id, optionId}]}}: one option for every question. */
    Reply appraise(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("participant");
        String targetId = str(in, "targetId");
        for (JsonObject m : store.list("messages")) {
            if (str(m, "msgJson") == null || !str(m, "msgJson").contains("\"targets\"")) continue;
            JsonObject a = appraisalOf(m);
            boolean found = false;
            for (JsonElement t : list(a, "targets")) {
                found |= str(t.getAsJsonObject(), "id").equals(targetId);
            }
            if (!found) continue;
            if (message(str(m, "id"), user) == null) return Reply.error(Reply.FORBIDDEN, "not a member");
            JsonArray answers = new JsonArray();
            for (JsonElement e : list(a, "questions")) {
                JsonObject question = e.getAsJsonObject();
                JsonObject option = chosen(in, question);
                if (option == null) return Reply.error(Reply.FAIL, "every question needs an answer");
                JsonObject answer = new JsonObject();
                answer.addProperty("questionId", num(question, "id", 0));
                answer.addProperty("optionId", num(option, "id", 0));
                answer.addProperty("score", num(option, "score", 0));
                answer.addProperty("userId", str(user, "id"));
                answers.add(answer);
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("targetId", targetId);
            kept.addProperty("userId", str(user, "id"));
            kept.add("answers", answers);
            store.put("teacherAppraisals", targetId + ":" + str(user, "id"), kept);
            return Reply.ok();
        }
        return Reply.error(Reply.NOT_FOUND, "no such teacher in an appraisal");
    }

    /** The question's option that the participant chose, or null. */
    private static JsonObject chosen(JsonObject participant, JsonObject question) {
        for (JsonElement e : list(participant, "questions")) {
            JsonObject given = e.getAsJsonObject();
            if (!str(question, "id").equals(str(given, "id"))) continue;
            for (JsonElement o : list(question, "options")) {
                if (str(o.getAsJsonObject(), "id").equals(str(given, "optionId"))) return o.getAsJsonObject();
            }
        }
        return null;
    }
}
