// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A school library's periodical issues (table "periodicalIssues": {id, schoolId, name, periodicalNo,
 * periodicalTotal, volumeNo, publishingDate, bookCount, ableCount}): a periodical's issues, one
 * issue's detail, and an issue's numbers and date changed. Only the issues of the user's schools.
 * The library's search lists a school's issues by their periodical type (categoryId, the type the
 * warehousing page files an issue under), each type counted, and a type's issues a page at a time.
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
        server.route("GET", "/business/periodical/query/{schoolId}", this::search);
        server.route("GET", "/business/periodical/querydetail/{periodicalId}", this::byId);
    }

    static final int PAGE_SIZE = 20;

    /** periodicalId: PeriodicalPage {code, periodical}: the issue a search row opens. */
    Reply byId(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject issue = store.get("periodicalIssues", req.pathVars.get("periodicalId"));
        if (issue == null || !groups.groupIdsOf(str(user, "id")).contains(str(issue, "schoolId"))) {
            return Reply.error(Reply.NOT_FOUND, "no such issue");
        }
        JsonObject reply = Reply.okObject();
        reply.add("periodical", issue);
        return Reply.json(reply);
    }

    /**
     * schoolId; typeId (none: the types), name (a word), currentPage: PeriodicalPage {code,
     * periodicalTypes [{id, name, viewName, periodicalCount}], periodicals, currentPage,
     * hasNextPage}. Another word than a school (subscribesize) passes on.
     */
    Reply search(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject school = groups.findGroup(req.param("schoolId"));
        if (school == null) return null;
        String type = req.param("typeId");
        String word = req.param("name");
        int page = (int) Math.max(1, req.longParam(1, "currentPage"));
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
        JsonArray found = new JsonArray();
        for (JsonObject p : store.list("periodicalIssues")) {
            if (!str(school, "id").equals(str(p, "schoolId")) || str(p, "categoryId") == null) continue;
            counts.merge(str(p, "categoryId"), 1, Integer::sum);
            if (str(p, "categoryId").equals(type) && (word == null || String.valueOf(str(p, "name")).contains(word))) {
                found.add(p);
            }
        }
        JsonArray types = new JsonArray();
        for (java.util.Map.Entry<String, Integer> t : counts.entrySet()) {
            JsonObject category = store.get("categories", t.getKey());
            String name = category != null && str(category, "name") != null ? str(category, "name") : t.getKey();
            JsonObject kind = new JsonObject();
            kind.addProperty("id", t.getKey());
            kind.addProperty("name", name);
            kind.addProperty("viewName", name);
            kind.addProperty("periodicalCount", String.valueOf(t.getValue()));
            types.add(kind);
        }
        JsonArray periodicals = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            periodicals.add(found.get(i));
        }
        JsonObject reply = Reply.okObject();
        reply.add("periodicalTypes", types);
        reply.add("periodicals", periodicals);
        reply.addProperty("currentPage", page);
        reply.addProperty("hasNextPage", found.size() > page * PAGE_SIZE ? 1 : 0);
        return Reply.json(reply);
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
