// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reading: the comments on a book ("bookReviews": each with id, relationId (the book), content,
 * the writer, the group, grade and category ids, praiseCount and ts), written and listed.
 */
class ReadingHandler extends Area {

    private static final int PAGE_SIZE = 20;
    private final GroupHandler groups;

    ReadingHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/readingtask/add/book/review.json", this::add);
        server.route("GET", "/business/readingtask/query/book/review/{id}.json", this::query);
    }

    /** MessagePair {message:{relationId, content, groupId?, categoryId?...}}: MessageListResp {message}. */
    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject()
                ? body.getAsJsonObject("message") : body;
        if (str(in, "relationId") == null) return Reply.error(Reply.FAIL, "a comment names its book");
        String content = str(in, "content");
        if (content == null || content.trim().isEmpty()) return Reply.error(Reply.FAIL, "a comment needs text");
        JsonObject c = in.deepCopy();
        long id = store.nextId();
        c.addProperty("id", id);
        c.addProperty("type", "0");
        c.addProperty("status", "1");
        c.addProperty("fromUserId", Long.parseLong(str(user, "id")));
        c.addProperty("fromUserName", str(user, "name"));
        JsonObject group = str(in, "groupId") == null ? null : groups.findGroup(str(in, "groupId"));
        if (group != null) {
            c.addProperty("groupId", str(group, "id"));
            c.addProperty("groupNumbers", str(group, "number"));
        }
        c.addProperty("praiseCount", 0);
        c.addProperty("createTime", System.currentTimeMillis());
        c.addProperty("ts", store.nextTs());
        store.put("bookReviews", String.valueOf(id), c);
        JsonObject reply = Reply.okObject();
        reply.add("message", c);
        return Reply.json(reply);
    }

    /**
     * MessageListResp {messages, ts, moreFlag}: the book's comments, newest first, of the grade,
     * category and group asked for; "up" with ts gives those older than the page that ended there.
     */
    Reply query(Req req) {
        if (user(req) == null) return notSignedIn();
        String book = req.pathVars.get("id");
        String grade = req.param("gradeId");
        String category = req.param("categoryId");
        String groupNumber = req.param("groupNumber");
        boolean older = "up".equals(req.param("direction"));
        long before = req.longParam(Long.MAX_VALUE, "ts");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("bookReviews")) {
            if (book.equals(str(c, "relationId"))
                    && (grade == null || grade.equals(str(c, "gradeId")))
                    && (category == null || category.equals(str(c, "categoryId")))
                    && (groupNumber == null || groupNumber.equals(str(c, "groupNumbers")))
                    && (!older || num(c, "ts", 0) < before)) {
                found.add(c);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, "ts", 0), num(a, "ts", 0));
            }
        });
        List<JsonObject> page = found.subList(0, Math.min(PAGE_SIZE, found.size()));
        JsonObject reply = Reply.okObject();
        reply.add("messages", array(page));
        if (!page.isEmpty()) reply.addProperty("ts", num(page.get(page.size() - 1), "ts", 0));
        reply.addProperty("moreFlag", found.size() > page.size() ? 1 : 0);
        return Reply.json(reply);
    }
}
