// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's questionnaires: the questionnaire published in a message's msgJson (type 1042), or
 * in a vote's extensionType (type 1007, beside its display settings in msgJson), is handed out with ids for its questions and options, members' answers are kept per message and
 * user, and the result counts the answers of each option. A dictation's (1208) result counts its
 * members' written replies against its questions' words.
 */
class QuestionnaireHandler extends Area {
    private final GroupHandler groups;

    QuestionnaireHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/questionnaire/query/detail/{msgId}", this::detail);
        server.route("POST", "/business/questionnaire/submit/answer", this::submit);
        server.route("GET", "/business/praxis/getQuestionnaireDetail.json", this::result);
    }

    /** The message's questionnaire; questions and options get ids (kept) the first time. */
    private JsonObject questionnaire(JsonObject message) {
        String field = "1007".equals(str(message, "type")) ? "extensionType" : "msgJson";
        String json = str(message, field);
        if (json == null) return null;
        JsonObject q = JsonParser.parseString(json).getAsJsonObject();
        if (!q.has("id")) {
            q.addProperty("id", num(message, "id", 0));
            for (JsonElement e : list(q, "questions")) {
                JsonObject question = e.getAsJsonObject();
                question.addProperty("id", store.nextId());
                for (JsonElement o : list(question, "options")) {
                    o.getAsJsonObject().addProperty("id", store.nextId());
                }
            }
            message.addProperty(field, q.toString());
            store.put("messages", str(message, "id"), message);
        }
        q.addProperty("msgId", num(message, "id", 0));
        return q;
    }

    private static JsonArray list(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The message if the user may see it: a member of its group. */
    private JsonObject message(String msgId, JsonObject user) {
        JsonObject m = msgId == null ? null : store.get("messages", msgId);
        if (m == null) return null;
        JsonObject group = groups.findGroup(str(m, "groupId"));
        return group != null && groups.isMember(group, user) ? m : null;
    }

    Reply detail(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = message(req.pathVars.get("msgId"), user);
        JsonObject q = m == null ? null : questionnaire(m);
        if (q == null) return Reply.error(Reply.NOT_FOUND, "no such questionnaire");
        q.addProperty("joinFlag", store.get("questionnaireAnswers", str(m, "id") + ":" + str(user, "id")) != null);
        JsonObject reply = Reply.okObject();
        reply.add("questionnaire", q);
        return Reply.json(reply);
    }

    /** QuestionInfo {questionnaire:{msgId, questions:[{id, options:[{id | content}]}]}}. */
    Reply submit(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("questionnaire");
        JsonObject m = in == null ? null : message(str(in, "msgId"), user);
        JsonObject q = m == null ? null : questionnaire(m);
        if (q == null) return Reply.error(Reply.NOT_FOUND, "no such questionnaire");
        for (JsonElement e : list(q, "questions")) {
            JsonObject given = answerOf(in, str(e.getAsJsonObject(), "id"));
            if (given == null || list(given, "options").size() == 0) {
                return Reply.error(Reply.FAIL, "every question needs an answer");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("msgId", str(m, "id"));
        answer.addProperty("userId", str(user, "id"));
        answer.add("questions", list(in, "questions"));
        store.put("questionnaireAnswers", str(m, "id") + ":" + str(user, "id"), answer);
        // The answerer's copy changed (answered): the group's list hands the message out again.
        m.addProperty("ts", store.nextTs());
        store.put("messages", str(m, "id"), m);
        return Reply.ok();
    }

    /**
     * QuestionnaireData2: the questionnaire of message classId, each option with the number of
     * answers that chose it and whether user questionnaireId chose it; a free answer is the
     * user's own text, and for the publisher (the creator) every member's text.
     */
    Reply result(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = message(req.param("classId"), user);
        boolean dictation = m != null && "1208".equals(str(m, "type"));
        JsonObject q = m == null ? null : dictation ? dictation(m) : questionnaire(m);
        if (q == null) return Reply.error(Reply.NOT_FOUND, "no such questionnaire");
        String msgId = str(m, "id");
        List<JsonObject> answers = dictation ? dictationAnswers(msgId, q) : store.list("questionnaireAnswers");
        String viewer = req.param("questionnaireId");
        if (viewer == null) viewer = str(user, "id");
        boolean creator = str(user, "id").equals(str(m, "fromUserId"));
        // The publisher's own result (no member named) holds every member's free answers.
        boolean everyText = creator && viewer.equals(str(user, "id"));
        int joined = 0;
        for (JsonElement e : list(q, "questions")) {
            JsonObject question = e.getAsJsonObject();
            int answered = 0;
            // An essay (type 3; the publish page sends it with one empty option) or a question
            // without options is answered in free text.
            boolean free = "3".equals(str(question, "type")) || list(question, "options").size() == 0;
            JsonArray texts = new JsonArray();
            for (JsonObject a : answers) {
                if (!msgId.equals(str(a, "msgId"))) continue;
                JsonObject given = answerOf(a, str(question, "id"));
                if (given == null) continue;
                answered++;
                boolean own = viewer.equals(str(a, "userId"));
                for (JsonElement o : list(question, "options")) {
                    JsonObject option = o.getAsJsonObject();
                    if (chose(given, str(option, "id"))) {
                        option.addProperty("joinCount", num(option, "joinCount", 0) + 1);
                        if (own) option.addProperty("selected", true);
                    }
                }
                if (free && (own || everyText)) {
                    JsonArray text = list(given, "options");
                    if (text.size() > 0) {
                        JsonObject written = text.get(0).getAsJsonObject().deepCopy();
                        String content = str(written, "content") != null ? str(written, "content") : str(written, "answerContent");
                        written.addProperty("content", content);
                        written.addProperty("answerContent", content);
                        texts.add(written);
                    }
                }
            }
            if (texts.size() > 0) question.add("options", texts);
            question.addProperty("joinCount", answered);
            for (JsonElement o : list(question, "options")) {
                JsonObject option = o.getAsJsonObject();
                if (!option.has("selected")) option.addProperty("selected", false);
                long count = num(option, "joinCount", 0);
                option.addProperty("joinCount", count);
                option.addProperty("percent", answered == 0 ? "0" : String.valueOf(count * 100 / answered));
            }
            joined = Math.max(joined, answered);
        }
        q.addProperty("joinCount", joined);
        q.addProperty("isCreator", str(user, "id").equals(str(m, "fromUserId")));
        JsonObject reply = Reply.okObject();
        reply.add("questionnaire", q);
        return Reply.json(reply);
    }

    /** A dictation's (1208) questions, as its praxis in extension holds them (their ids kept). */
    private JsonObject dictation(JsonObject message) {
        String json = str(message, "extension");
        if (json == null) return null;
        JsonObject q = JsonParser.parseString(json).getAsJsonObject();
        q.addProperty("id", num(message, "id", 0));
        q.addProperty("msgId", num(message, "id", 0));
        return q;
    }

    /**
     * The members' answers to a dictation: its replies (120801), each a praxis whose questions
     * carry the written word under their option; an option counts as chosen when the word is its
     * content.
     */
    private List<JsonObject> dictationAnswers(String msgId, JsonObject q) {
        List<JsonObject> answers = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("messages")) {
            if (!"120801".equals(str(r, "type")) || !msgId.equals(str(r, "parentId")) || str(r, "extension") == null) continue;
            JsonObject praxis = JsonParser.parseString(str(r, "extension")).getAsJsonObject();
            JsonArray questions = new JsonArray();
            for (JsonElement e : list(q, "questions")) {
                JsonObject given = answerOf(praxis, str(e.getAsJsonObject(), "id"));
                if (given == null) continue;
                JsonArray right = new JsonArray();
                for (JsonElement o : list(e.getAsJsonObject(), "options")) {
                    String word = str(o.getAsJsonObject(), "content");
                    for (JsonElement w : list(given, "options")) {
                        String written = str(w.getAsJsonObject(), "answerContent");
                        if (str(o.getAsJsonObject(), "id").equals(str(w.getAsJsonObject(), "id"))
                                && word != null && written != null && word.trim().equalsIgnoreCase(written.trim())) {
                            right.add(w);
                        }
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("id", str(given, "id"));
                answer.add("options", right);
                questions.add(answer);
            }
            JsonObject a = new JsonObject();
            a.addProperty("msgId", msgId);
            a.addProperty("userId", str(r, "fromUserId"));
            a.add("questions", questions);
            answers.add(a);
        }
        return answers;
    }

    private static JsonObject answerOf(JsonObject answer, String questionId) {
        for (JsonElement e : list(answer, "questions")) {
            if (questionId.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean chose(JsonObject given, String optionId) {
        for (JsonElement e : list(given, "options")) {
            if (optionId.equals(str(e.getAsJsonObject(), "id"))) return true;
        }
        return false;
    }
}
