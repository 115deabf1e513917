// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.TreeSet;

/**
 * Year books, which the school's own systems make (POST /stub/yearBooks: userId (a student) or
 * groupId (a class), year); the year picker of a year book page lists the years kept for the
 * student or class asked (GET /business/yearbook/query/history.json?groupId&userId: OptionResp
 * {datas: [{value: a year}]}, newest first).
 */
class YearBookHandler extends Area {

    YearBookHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/yearBooks", this::keep);
        server.route("GET", "/business/yearbook/query/history.json", this::history);
    }

    Reply keep(Req req) {
        JsonObject in = req.jsonObject();
        if (str(in, "year") == null || (str(in, "userId") == null && str(in, "groupId") == null)) {
            return Reply.error(Reply.FAIL, "a year and its student or class are needed");
        }
        store.put("yearBooks", String.valueOf(store.nextId()), in);
        return Reply.ok();
    }

    Reply history(Req req) {
        if (user(req) == null) return notSignedIn();
        String student = req.param("userId");
        String group = req.param("groupId");
        TreeSet<String> years = new TreeSet<String>();
        for (JsonObject b : store.list("yearBooks")) {
            if (student != null ? student.equals(str(b, "userId")) : group != null && group.equals(str(b, "groupId"))) {
                years.add(str(b, "year"));
            }
        }
        JsonArray datas = new JsonArray();
        for (String y : years.descendingSet()) {
            JsonObject o = new JsonObject();
            o.addProperty("value", y);
            datas.add(o);
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", datas);
        return Reply.json(reply);
    }
}
