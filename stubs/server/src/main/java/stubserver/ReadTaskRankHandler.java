// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A read task's rank: the members of its group by the pages they reported read (the progress
 * {@link ReadTaskHandler} keeps), most first.
 */
class ReadTaskRankHandler extends Area {
    private final GroupHandler groups;

    ReadTaskRankHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/readingtask/query/rank/{msgId}.json", this::rank);
    }

    /** CompletionProgress {code, datas:[{userId, name, avatar, extension (pages/book pages), isCompletion, rank}]}. */
    Reply rank(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject task = store.get("messages", req.pathVars.get("msgId"));
        JsonObject group = task == null || !"1089".equals(str(task, "type")) ? null : groups.findGroup(str(task, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such read task");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonElement book = str(task, "msgJson") == null ? null
                : JsonParser.parseString(str(task, "msgJson")).getAsJsonObject().get("book");
        long count = book != null && book.isJsonObject() ? num(book.getAsJsonObject(), "pageCount", 0) : 0;
        List<JsonObject> ranked = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            JsonObject kept = store.get("readProgress", str(task, "id") + ":" + str(r, "userId"));
            long page = kept == null ? 0 : num(kept, "page", 0);
            JsonObject member = new JsonObject();
            member.addProperty("userId", num(r, "userId", 0));
            member.addProperty("name", str(r, "name"));
            member.addProperty("avatar", str(r, "avatar"));
            member.addProperty("extension", page + "/" + count);
            member.addProperty("isCompletion", count > 0 && page >= count ? 1 : 0);
            member.addProperty("page", page);
            int at = 0;
            while (at < ranked.size() && num(ranked.get(at), "page", 0) >= page) at++;
            ranked.add(at, member);
        }
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).remove("page");
            ranked.get(i).addProperty("rank", String.valueOf(i + 1));
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", array(ranked));
        return Reply.json(reply);
    }
}
