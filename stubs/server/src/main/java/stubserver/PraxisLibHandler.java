// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The question library that praxis is chosen from: a course's chapters are the categories kept
 * under the course's number (groupId), and the library's questions (table "questions": id,
 * title, type, difficulty, categoryId, fromUserId, options) are listed by chapter, narrowed by
 * question type and difficulty (comma lists) and by range ("3": the user's own), twenty a page.
 * The praxis filters are the categories of the types asked for.
 */
class PraxisLibHandler extends Area {
    private static final int PAGE = 20;

    PraxisLibHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/course/query/chapter/{number}.json", this::chapters);
        server.route("GET", "/business/praxis/getPraxisList.json", this::questions);
        server.route("GET", "/business/category/getPraxisCategoryLists.json", this::filters);
    }

    /** CategoryResp {categorys}: the live categories kept under the course's number. */
    Reply chapters(Req req) {
        if (user(req) == null) return notSignedIn();
        String number = req.pathVars.get("number");
        JsonArray out = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (number.equals(str(c, "groupId")) && !"d".equals(str(c, "status"))) out.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", out);
        return Reply.json(reply);
    }

    private static boolean in(String list, String value) {
        return list == null || list.isEmpty() || Arrays.asList(list.split(",")).contains(value);
    }

    /** PraxisListResp {questions, currentPage, hasNextPage}: a chapter's questions, a page at a time. */
    Reply questions(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String chapter = req.param("categoryId", "groupId");
        if (chapter == null) return Reply.error(Reply.FAIL, "no chapter given");
        String types = req.param("questionTypes");
        String levels = req.param("difficulys");
        boolean mine = "3".equals(req.param("range"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject q : store.list("questions")) {
            if (chapter.equals(str(q, "categoryId")) && in(types, str(q, "type")) && in(levels, str(q, "difficulty"))
                    && (!mine || str(user, "id").equals(str(q, "fromUserId")))) {
                found.add(q);
            }
        }
        int page = (int) req.longParam(0, "currentPage");
        int from = Math.min(found.size(), page * PAGE);
        int to = Math.min(found.size(), from + PAGE);
        JsonObject reply = Reply.okObject();
        reply.add("questions", array(found.subList(from, to)));
        reply.addProperty("currentPage", page + 1);
        reply.addProperty("hasNextPage", to < found.size() ? 1 : 0);
        reply.addProperty("count", found.size());
        return Reply.json(reply);
    }

    /** CategoryResp {categorys}: the categories of each type asked for (type=42&type=44). */
    Reply filters(Req req) throws java.io.IOException {
        if (user(req) == null) return notSignedIn();
        List<String> types = req.queryValues("type");
        JsonArray out = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (types.contains(str(c, "type")) && !"d".equals(str(c, "status"))) out.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", out);
        return Reply.json(reply);
    }
}
