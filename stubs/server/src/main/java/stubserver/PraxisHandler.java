// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Practice (praxis) answers: the praxis is the content of a group message; members submit their
 * chosen options (a MessagePair whose msgJson is the answered Praxis), kept per message and
 * user; a student's detail is the praxis with that student's answers and how many were right.
 */
class PraxisHandler extends Area {
    private final GroupHandler groups;

    PraxisHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/praxis/submitPraxis.json", this::submit);
        server.route("GET", "/business/praxis/getPraxisInfoByStudent.json", this::studentDetail);
    }

    private JsonObject message(String msgId, JsonObject user) {
        JsonObject m = msgId == null ? null : store.get("messages", msgId);
        if (m == null || str(m, "content") == null) return null;
        JsonObject group = groups.findGroup(str(m, "groupId"));
        return group != null && groups.isMember(group, user) ? m : null;
    }

    private static JsonArray list(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** MessagePair {message:{id, msgJson: Praxis {questions:[{id, options:[{id}]}]}}}. */
    Reply submit(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("message");
        JsonObject m = in == null ? null : message(str(in, "id"), user);
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such praxis");
        String json = str(in, "msgJson");
        JsonObject answered = json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        if (answered == null || list(answered, "questions").size() == 0) {
            return Reply.error(Reply.FAIL, "no answer given");
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("msgId", str(m, "id"));
        kept.addProperty("userId", str(user, "id"));
        kept.add("questions", list(answered, "questions"));
        store.put("praxisAnswers", str(m, "id") + ":" + str(user, "id"), kept);
        // The answerer has read the praxis: the reply is the message as they now read it (readed),
        // which the app keeps, so its card opens the answered praxis.
        MessageHandler messages = new MessageHandler(server);
        messages.markRead(m, user);
        JsonArray read = new JsonArray();
        read.add(messages.view(m, user));
        JsonObject reply = Reply.okObject();
        reply.add("messages", read);
        return Reply.json(reply);
    }

    /**
     * PraxisResp2 {praxis}: the praxis of message classId with the answers of student categoryId
     * as answers (question id to the options chosen; no student: the asker's own), and the count of questions answered right
     * (the options marked isCorrent 1, no more and no fewer).
     */
    Reply studentDetail(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = message(req.param("classId"), user);
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such praxis");
        String student = req.param("categoryId") != null ? req.param("categoryId") : str(user, "id");
        JsonObject answer = store.get("praxisAnswers", str(m, "id") + ":" + student);
        if (answer == null) return Reply.error(Reply.NOT_FOUND, "no answer of this student");
        JsonObject praxis = JsonParser.parseString(str(m, "content")).getAsJsonObject();
        JsonObject answers = new JsonObject();
        for (JsonElement e : list(answer, "questions")) {
            answers.add(str(e.getAsJsonObject(), "id"), list(e.getAsJsonObject(), "options"));
        }
        int right = 0;
        JsonArray questions = list(praxis, "questions");
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject();
            JsonArray chosen = answers.has(str(q, "id")) ? answers.getAsJsonArray(str(q, "id")) : new JsonArray();
            boolean ok = chosen.size() > 0;
            for (JsonElement o : list(q, "options")) {
                boolean correct = num(o.getAsJsonObject(), "isCorrent", 0) == 1;
                boolean picked = false;
                for (JsonElement c : chosen) {
                    if (str(o.getAsJsonObject(), "id").equals(str(c.getAsJsonObject(), "id"))) picked = true;
                }
                if (correct != picked) ok = false;
            }
            if (ok) right++;
        }
        praxis.addProperty("msgId", num(m, "id", 0));
        praxis.addProperty("userId", Long.parseLong(student));
        praxis.addProperty("answers", answers.toString());
        praxis.addProperty("rankTitle", "right");
        praxis.addProperty("rankValue", right + "/" + questions.size());
        JsonObject reply = Reply.okObject();
        reply.add("praxis", praxis);
        return Reply.json(reply);
    }
}
