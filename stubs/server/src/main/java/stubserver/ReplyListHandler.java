// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** A message's replies (kept by ReplyHandler in its "replys"), a page of ten at a time. */
class ReplyListHandler extends Area {

    private static final int PAGE_SIZE = 10;

    ReplyListHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/reply/query/{msgId}.json", this::query);
    }

    /**
     * ReplyResp {code, replies and replys (newest first, or most praised first with sort 1),
     * pageNo and currentPage (the page asked, from 1), hasMore and hasNextPage (1 or 0)}.
     */
    Reply query(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject message = store.get("messages", req.pathVars.get("msgId"));
        if (message == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        List<JsonObject> all = new ArrayList<>();
        if (message.has("replys")) {
            for (JsonElement e : message.getAsJsonArray("replys")) all.add(0, e.getAsJsonObject());
        }
        if ("1".equals(req.param("sort"))) {
            all.sort((a, b) -> Long.compare(num(b, "praiseCount", 0), num(a, "praiseCount", 0)));
        }
        int page = (int) Math.max(1, parse(req.param("currentPage")));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray list = array(all.subList(from, to));
        int more = to < all.size() ? 1 : 0;
        JsonObject reply = Reply.okObject();
        reply.add("replies", list);
        reply.add("replys", list);
        reply.addProperty("pageNo", page);
        reply.addProperty("currentPage", page);
        reply.addProperty("hasMore", more);
        reply.addProperty("hasNextPage", more);
        return Reply.json(reply);
    }

    private static long parse(String n) {
        try {
            return n == null ? 1 : Long.parseLong(n);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
