// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Scores given offline on the grade page of a message (a recitation, type 1186, or a homework):
 * the app's score settings (homeworkSettings: the score kinds typed "0", graded "1" and starred
 * "2", and the chosen one), the students who are scored (the message's group's members but its
 * sender) and the scores, kept on the message as its ratings (one a student, the newest kept).
 */
class ReciteScoreHandler extends Area {

    ReciteScoreHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/homework/settings", this::settings);
        server.route("POST", "/business/homework/settings/add", this::editSettings);
        server.route("GET", "/business/classmanage/getHomeWorkStudentList.json", this::students);
        server.route("POST", "/business/homework/score/create.json", this::score);
    }

    /** groupId, appType -> CategoryResp {code, metaDatas [{metaType m_recite_score_type / m_homework_score_type, key (the kind), obj (its id)}, {m_recite_allow_student_score, obj 1 / 0}], categories}. */
    Reply settings(Req req) {
        if (user(req) == null) return notSignedIn();
        String appType = req.param("appType");
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        JsonObject kept = kept(group != null ? str(group, "id") : null, appType);
        JsonObject reply = Reply.okObject();
        reply.add("categories", kept.get("categories"));
        reply.add("metaDatas", kept.get("metaDatas"));
        return Reply.json(reply);
    }

    /** A group's settings of an app (an unknown group's under "-"), made with the three kinds (the first chosen; a recitation's with its leader-can-evaluate off) when first asked for. */
    private JsonObject kept(String groupId, String appType) {
        String key = (groupId != null ? groupId : "-") + ":" + appType;
        JsonObject kept = store.get("homeworkSettings", key);
        if (kept == null) {
            kept = new JsonObject();
            JsonArray kinds = new JsonArray();
            String[] names = {"Score", "Grade", "Stars"};
            for (int i = 0; i < names.length; i++) {
                JsonObject kind = new JsonObject();
                kind.addProperty("id", store.nextId());
                kind.addProperty("name", names[i]);
                kind.addProperty("remark", String.valueOf(i));
                kinds.add(kind);
            }
            JsonObject chosen = new JsonObject();
            chosen.addProperty("id", store.nextId());
            if (groupId != null) chosen.addProperty("userId", groupId);
            chosen.addProperty("metaType", "1186".equals(appType) ? "m_recite_score_type" : "m_homework_score_type");
            chosen.addProperty("key", "0");
            chosen.addProperty("obj", str(kinds.get(0).getAsJsonObject(), "id"));
            JsonArray metas = new JsonArray();
            metas.add(chosen);
            if ("1186".equals(appType)) {
                JsonObject leader = new JsonObject();
                leader.addProperty("id", store.nextId());
                if (groupId != null) leader.addProperty("userId", groupId);
                leader.addProperty("metaType", "m_recite_allow_student_score");
                leader.addProperty("obj", "0");
                metas.add(leader);
            }
            kept.add("categories", kinds);
            kept.add("metaDatas", metas);
            store.put("homeworkSettings", key, kept);
        }
        return kept;
    }

    /**
     * CategoryResp {category {name, groupId (the group's number), type (171 a recitation's, else a
     * homework's), value, childs [{name, value}]}} -> {code, category (as kept, with its id)}: a
     * score kind added to the group's settings of that app.
     */
    private Reply addKind(JsonObject category) {
        JsonElement childs = category.get("childs");
        if (childs == null || !childs.isJsonArray() || childs.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "a score kind needs its levels");
        }
        JsonObject group = new GroupHandler(server).findGroup(str(category, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        String appType = "171".equals(str(category, "type")) ? "1186" : "1002";
        JsonObject kept = kept(str(group, "id"), appType);
        JsonObject kind = category.deepCopy();
        kind.addProperty("id", store.nextId());
        kind.addProperty("remark", "1");
        kept.getAsJsonArray("categories").add(kind);
        store.put("homeworkSettings", str(group, "id") + ":" + appType, kept);
        JsonObject reply = Reply.okObject();
        reply.add("category", kind);
        return Reply.json(reply);
    }

    /**
     * CategoryResp {metaDatas [{id?, userId (the group's id), metaType, obj, key}]} -> the entries
     * kept (a new one given an id), each replacing the group's entry of its type; m_recite_* are the
     * recitation's (1186), the rest the homework's (1002).
     */
    Reply editSettings(Req req) {
        if (user(req) == null) return notSignedIn();
        if (req.jsonObject().has("category")) return addKind(req.jsonObject().getAsJsonObject("category"));
        JsonElement metas = req.jsonObject().get("metaDatas");
        if (metas == null || !metas.isJsonArray() || metas.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no setting given");
        }
        JsonArray done = new JsonArray();
        for (JsonElement e : metas.getAsJsonArray()) {
            JsonObject meta = e.getAsJsonObject().deepCopy();
            String type = str(meta, "metaType");
            if (type == null || str(meta, "userId") == null) return Reply.error(Reply.FAIL, "a setting needs its type and group");
            String appType = type.startsWith("m_recite_") ? "1186" : "1002";
            JsonObject kept = kept(str(meta, "userId"), appType);
            JsonArray list = kept.getAsJsonArray("metaDatas");
            for (int i = list.size() - 1; i >= 0; i--) {
                if (type.equals(str(list.get(i).getAsJsonObject(), "metaType"))) list.remove(i);
            }
            if (str(meta, "id") == null) meta.addProperty("id", store.nextId());
            list.add(meta);
            store.put("homeworkSettings", str(meta, "userId") + ":" + appType, kept);
            done.add(meta);
        }
        JsonObject reply = Reply.okObject();
        reply.add("metaDatas", done);
        return Reply.json(reply);
    }

    /** classId (the message) -> GroupResp {code, relations [{userId, name, groupId}]}. */
    Reply students(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject m = store.get("messages", req.param("classId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        JsonArray relations = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (str(m, "groupId").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))
                    && !str(r, "userId").equals(str(m, "fromUserId"))) {
                JsonObject member = store.get("users", str(r, "userId"));
                JsonObject s = new JsonObject();
                s.addProperty("userId", str(r, "userId"));
                s.addProperty("name", member != null ? str(member, "name") : null);
                s.addProperty("groupId", str(r, "groupId"));
                relations.add(s);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", relations);
        return Reply.json(reply);
    }

    /**
     * HomeworkRecord {msgId, categoryId, datas [{userId, score, optionId}]} with no answers: the students' own scores
     * (a student's answer to the message, if any, gets the same rating).
     */
    Reply score(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject m = store.get("messages", str(body, "msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!str(user, "id").equals(str(m, "fromUserId"))) return Reply.error(Reply.FORBIDDEN, "only its publisher scores it");
        JsonElement datas = body.get("datas");
        if (datas == null || !datas.isJsonArray() || datas.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no rating given");
        }
        JsonArray ratings = m.has("ratings") ? m.getAsJsonArray("ratings") : new JsonArray();
        for (JsonElement e : datas.getAsJsonArray()) {
            JsonObject rating = e.getAsJsonObject();
            if (str(rating, "userId") == null || str(rating, "score") == null) {
                return Reply.error(Reply.FAIL, "a rating needs a student and a score");
            }
            for (int i = ratings.size() - 1; i >= 0; i--) {
                if (str(rating, "userId").equals(str(ratings.get(i).getAsJsonObject(), "userId"))) ratings.remove(i);
            }
            JsonObject kept = rating.deepCopy();
            kept.addProperty("categoryId", str(body, "categoryId"));
            kept.addProperty("createTime", System.currentTimeMillis());
            ratings.add(kept);
            // A homework's grade of a student who answered it is also the answer's rating.
            for (JsonObject answer : store.list("messages")) {
                if (str(m, "id").equals(str(answer, "parentId")) && str(rating, "userId").equals(str(answer, "fromUserId"))) {
                    answer.add("rating", kept);
                    store.put("messages", str(answer, "id"), answer);
                }
            }
        }
        m.add("ratings", ratings);
        store.put("messages", str(m, "id"), m);
        return Reply.ok();
    }
}
