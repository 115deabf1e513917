// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * In-class praxis, the student's side: the praxis of a group message as the signed-in member
 * sees it, joined once that member's answer is kept (PraxisHandler keeps the answers).
 */
class InClassPraxisHandler extends Area {
    private final GroupHandler groups;

    InClassPraxisHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/praxis/getPraxisInfo.json", this::info);
    }

    /**
     * PraxisResp2 {praxis}: the content of message praxisId with joinFlag, and when joined each
     * question's spendTime from the member's kept answer.
     */
    Reply info(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String msgId = req.param("praxisId");
        JsonObject m = msgId == null ? null : store.get("messages", msgId);
        JsonObject group = m == null ? null : groups.findGroup(str(m, "groupId"));
        if (group == null || str(m, "content") == null || !groups.isMember(group, user)) {
            return Reply.error(Reply.NOT_FOUND, "no such praxis");
        }
        JsonObject praxis = JsonParser.parseString(str(m, "content")).getAsJsonObject();
        JsonObject answer = store.get("praxisAnswers", str(m, "id") + ":" + str(user, "id"));
        praxis.addProperty("joinFlag", answer != null);
        if (answer != null && praxis.has("questions")) {
            for (JsonElement q : praxis.getAsJsonArray("questions")) {
                for (JsonElement a : answer.getAsJsonArray("questions")) {
                    if (str(q.getAsJsonObject(), "id").equals(str(a.getAsJsonObject(), "id"))) {
                        q.getAsJsonObject().addProperty("spendTime", str(a.getAsJsonObject(), "spendTime"));
                    }
                }
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("praxis", praxis);
        return Reply.json(reply);
    }
}
