// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A school library's periodical issues (table "periodicalIssues": {id, schoolId, name, periodicalNo,
 * periodicalTotal, volumeNo, publishingDate, bookCount, ableCount}): a periodical's issues, one
 * issue's detail, and an issue's numbers and date changed. Only the issues of the user's schools.
 */
class PeriodicalCycleHandler extends Area {
    private final GroupHandler groups;

    PeriodicalCycleHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/periodical/queyry/periodical/cycle", this::issues);
        server.route("GET", "/business/periodical/queyry/periodical/cycle/detail", this::detail);
        server.route("POST", "/business/periodical/modify/periodical", this::modify);
    }

    private static final String[] EDITABLE = {"periodicalNo", "periodicalTotal", "volumeNo", "publishingDate"};

    /** The user's schools' issues of the periodical name (and issue number, when given). */
    private JsonArray find(JsonObject user, String name, String number) {
        List<String> schools = groups.groupIdsOf(str(user, "id"));
        JsonArray found = new JsonArray();
        for (JsonObject p : store.list("periodicalIssues")) {
            if (schools.contains(str(p, "schoolId")) && name != null && name.equals(str(p, "name"))
                    && (number == null || number.equals(str(p, "periodicalNo")))) {
                found.add(p);
            }
        }
        return found;
    }

    /** name: PeriodicalPage {code, periodicals}. */
    Reply issues(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("periodicals", find(user, req.param("name"), null));
        return Reply.json(reply);
    }

    /** name, periodicalNo: PeriodicalPage {code, periodical}. */
    Reply detail(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonArray found = find(user, req.param("name"), req.param("periodicalNo"));
        if (found.size() == 0) return Reply.error(Reply.NOT_FOUND, "no such issue");
        JsonObject reply = Reply.okObject();
        reply.add("periodical", found.get(0));
        return Reply.json(reply);
    }

    /** PeriodicalPage {periodical:{id, periodicalNo, periodicalTotal, volumeNo, publishingDate}}: PeriodicalPage {code, periodical}. */
    Reply modify(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("periodical");
        JsonObject kept = in == null ? null : store.get("periodicalIssues", str(in, "id"));
        if (kept == null) return Reply.error(Reply.NOT_FOUND, "no such issue");
        if (!groups.groupIdsOf(str(user, "id")).contains(str(kept, "schoolId"))) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this school");
        }
        for (String field : EDITABLE) {
            if (str(in, field) != null) kept.addProperty(field, str(in, field));
        }
        store.put("periodicalIssues", str(kept, "id"), kept);
        JsonObject reply = Reply.okObject();
        reply.add("periodical", kept);
        return Reply.json(reply);
    }
}
