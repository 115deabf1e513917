// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Scores of homework answers: the homework's publisher rates the answers (messages whose parentId
 * is the homework); each answer keeps its rating, and a rating's review is kept as a reply to it.
 * The homework's statistics list the group's members who submitted an answer, and those who did
 * not (the publisher aside).
 */
class HomeworkHandler extends Area {

    HomeworkHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/homework/score/create.json", this::score);
        server.route("GET", "/business/homework/user/list/{msgId}/{type}", this::users);
        server.route("GET", "/business/homework/submit/situation/{msgId}", this::situation);
    }

    /** HomeworkRecord {msgId, datas:[HomeworkRating {answerMsgId, userId, score, status, recommend, review}]}. */
    Reply score(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        // Scores given offline name no answers: they go on to ReciteScoreHandler.
        JsonElement first = body.has("datas") && body.get("datas").isJsonArray() && body.getAsJsonArray("datas").size() > 0
                ? body.getAsJsonArray("datas").get(0) : null;
        if (first != null && first.isJsonObject() && str(first.getAsJsonObject(), "answerMsgId") == null) return null;
        JsonObject homework = store.get("messages", str(body, "msgId"));
        if (homework == null) return Reply.error(Reply.NOT_FOUND, "no such homework");
        if (!str(user, "id").equals(str(homework, "fromUserId"))) {
            return Reply.error(Reply.FORBIDDEN, "only the homework's publisher scores it");
        }
        JsonElement datas = body.get("datas");
        if (datas == null || !datas.isJsonArray() || datas.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no rating given");
        }
        for (JsonElement e : datas.getAsJsonArray()) {
            JsonObject rating = e.getAsJsonObject();
            JsonObject answer = store.get("messages", str(rating, "answerMsgId"));
            if (answer == null || !str(homework, "id").equals(str(answer, "parentId"))) {
                return Reply.error(Reply.NOT_FOUND, "no such answer to this homework");
            }
            // A rating waiting for revision (status 5) carries no score.
            if (!"5".equals(str(rating, "status")) && str(rating, "score") == null) {
                return Reply.error(Reply.FAIL, "a rating needs a score");
            }
            JsonObject kept = rating.deepCopy();
            kept.remove("review");
            kept.addProperty("fromUserId", str(user, "id"));
            kept.addProperty("createTime", System.currentTimeMillis());
            answer.add("rating", kept);
            JsonObject review = rating.has("review") && rating.get("review").isJsonObject()
                    ? rating.getAsJsonObject("review") : null;
            if (review != null) {
                JsonObject reply = review.deepCopy();
                reply.addProperty("id", store.nextId());
                reply.addProperty("fromUserId", str(user, "id"));
                reply.addProperty("fromUserName", str(user, "name"));
                JsonArray replys = answer.has("replys") ? answer.getAsJsonArray("replys") : new JsonArray();
                replys.add(reply);
                answer.add("replys", replys);
            }
            store.put("messages", str(answer, "id"), answer);
        }
        return Reply.ok();
    }

    /**
     * PraxisReport {situation {totalCount, submitCount, correctedCount}}: the members counted as the
     * user lists count them, those with an answer, and those whose answer is scored.
     */
    Reply situation(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject homework = store.get("messages", req.pathVars.get("msgId"));
        if (homework == null) return Reply.error(Reply.NOT_FOUND, "no such homework");
        int total = 0, submitted = 0, corrected = 0;
        for (JsonObject r : store.list("relations")) {
            String memberId = str(r, "userId");
            if (!str(homework, "groupId").equals(str(r, "groupId")) || "d".equals(str(r, "status"))
                    || memberId.equals(str(homework, "fromUserId"))) {
                continue;
            }
            total++;
            JsonObject answer = null;
            for (JsonObject m : store.list("messages")) {
                if (str(homework, "id").equals(str(m, "parentId")) && memberId.equals(str(m, "fromUserId"))) {
                    answer = m;
                }
            }
            if (answer != null) submitted++;
            if (answer != null && answer.has("rating")) corrected++;
        }
        JsonObject situation = new JsonObject();
        situation.addProperty("totalCount", total);
        situation.addProperty("submitCount", submitted);
        situation.addProperty("correctedCount", corrected);
        JsonObject reply = Reply.okObject();
        reply.add("situation", situation);
        return Reply.json(reply);
    }

    /** PraxisReport {datas:[{userId, name, avatar, content, extension (the score)}]}: type 1 who submitted, 2 who did not. */
    Reply users(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject homework = store.get("messages", req.pathVars.get("msgId"));
        if (homework == null) return Reply.error(Reply.NOT_FOUND, "no such homework");
        boolean submitted = "1".equals(req.pathVars.get("type"));
        JsonArray datas = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            String memberId = str(r, "userId");
            if (!str(homework, "groupId").equals(str(r, "groupId")) || "d".equals(str(r, "status"))
                    || memberId.equals(str(homework, "fromUserId"))) {
                continue;
            }
            JsonObject answer = null;
            for (JsonObject m : store.list("messages")) {
                if (str(homework, "id").equals(str(m, "parentId")) && memberId.equals(str(m, "fromUserId"))) {
                    answer = m;
                }
            }
            if ((answer != null) != submitted) {
                continue;
            }
            JsonObject member = store.get("users", memberId);
            JsonObject item = new JsonObject();
            item.addProperty("userId", memberId);
            item.addProperty("name", member != null ? str(member, "name") : null);
            item.addProperty("avatar", member != null ? str(member, "avatar") : null);
            if (answer != null) item.addProperty("content", str(answer, "content"));
            // A scored answer's score (the page shows an unscored one as waiting for correction).
            JsonObject rating = answer != null && answer.has("rating") ? answer.getAsJsonObject("rating") : null;
            if (rating != null && str(rating, "score") != null) item.addProperty("extension", str(rating, "score"));
            datas.add(item);
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", datas);
        return Reply.json(reply);
    }
}
