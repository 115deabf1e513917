// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The report pages of a group's app by its templets (set with the app through
 * /base/group/app/edit.json, "templets" [{id, name, reportType}]): who sent how many of the app's
 * messages to the group (a school's rank: to its classes too), most first, as a rank (reportType 1:
 * rows [rank, avatar, name, count]) or a common table (reportType 2: columns [Name, Count]). A period that the page picked (startDate,
 * endDate: yyyy-MM-dd, whole days) counts only the messages created in it. Requests naming no
 * app's templet pass on.
 */
class TempletReportHandler extends Area {

    TempletReportHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::report);
    }

    /** templetId, fromUserId[, startDate, endDate] -> ReportTemplate {table:{title, columns, datas:[{columns, params:{userId}}]}}. */
    Reply report(Req req) {
        String templetId = req.param("templetId");
        if (templetId == null) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject app = null;
        JsonObject templet = null;
        for (JsonObject a : store.list("groupApps")) {
            if (!a.has("templets") || !a.get("templets").isJsonArray()) continue;
            for (JsonElement t : a.getAsJsonArray("templets")) {
                if (templetId.equals(str(t.getAsJsonObject(), "id"))) {
                    app = a;
                    templet = t.getAsJsonObject();
                }
            }
        }
        if (templet == null) return null;
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(str(app, "groupId"));
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        long[] period = period(req);
        boolean rank = "1".equals(str(templet, "reportType"));
        JsonArray classRows = rank ? new JsonArray() : classRows(app, group, period);
        if (classRows.size() > 0) {
            JsonArray columns = new JsonArray();
            columns.add("Class");
            columns.add("Count");
            JsonObject table = new JsonObject();
            table.addProperty("title", str(templet, "name"));
            table.add("columns", columns);
            table.add("datas", classRows);
            JsonObject reply = Reply.okObject();
            reply.add("table", table);
            return Reply.json(reply);
        }
        Map<String, JsonObject> senders = new LinkedHashMap<String, JsonObject>();
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JsonObject m : store.list("messages")) {
            if (!str(app, "type").equals(str(m, "type")) || !sentTo(m, group, groups) || !inPeriod(m, period)) continue;
            String from = str(m, "fromUserId");
            senders.put(from, m);
            counts.put(from, counts.containsKey(from) ? counts.get(from) + 1 : 1);
        }
        List<String> ranked = new ArrayList<String>(counts.keySet());
        ranked.sort((a, b) -> counts.get(b) - counts.get(a));
        JsonArray rows = new JsonArray();
        int place = 0;
        for (String from : ranked) {
            JsonObject sender = store.get("users", from);
            JsonArray cells = new JsonArray();
            if (rank) {
                cells.add(String.valueOf(++place));
                String avatar = sender == null ? null : str(sender, "avatar");
                cells.add(avatar == null ? "" : avatar);
            }
            cells.add(str(senders.get(from), "fromUserName"));
            cells.add(String.valueOf(counts.get(from)));
            JsonObject params = new JsonObject();
            params.addProperty("userId", from);
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            row.add("params", params);
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", str(templet, "name"));
        JsonArray columns = new JsonArray();
        columns.add("Name");
        columns.add("Count");
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** True when the message went to the group, or, not a reply, to one of its classes (a school's rank counts its classes' senders). */
    private static boolean sentTo(JsonObject m, JsonObject group, GroupHandler groups) {
        if (str(group, "id").equals(str(m, "groupId"))) return true;
        if (str(m, "parentId") != null) return false;
        JsonObject to = groups.findGroup(str(m, "groupId"));
        return to != null && str(group, "id").equals(str(to, "parentId"));
    }

    /**
     * A school's app reports by class: a row [class, count of the app's messages there] for each of
     * its classes with the app, typed "tab" with the class's number (its summary pages open from it).
     */
    private JsonArray classRows(JsonObject app, JsonObject school, long[] period) {
        JsonArray rows = new JsonArray();
        for (JsonObject g : store.list("groups")) {
            if (!str(school, "id").equals(str(g, "parentId"))) continue;
            boolean hasApp = false;
            for (JsonObject a : store.list("groupApps")) {
                if (str(g, "id").equals(str(a, "groupId")) && str(app, "type").equals(str(a, "type"))) hasApp = true;
            }
            if (!hasApp) continue;
            int count = 0;
            for (JsonObject m : store.list("messages")) {
                if (str(app, "type").equals(str(m, "type")) && str(g, "id").equals(str(m, "groupId")) && str(m, "parentId") == null
                        && inPeriod(m, period)) count++;
            }
            JsonArray cells = new JsonArray();
            cells.add(str(g, "name"));
            cells.add(String.valueOf(count));
            JsonObject params = new JsonObject();
            params.addProperty("groupId", str(g, "number"));
            JsonObject row = new JsonObject();
            row.addProperty("type", "tab");
            row.add("columns", cells);
            row.add("params", params);
            rows.add(row);
        }
        return rows;
    }

    /** The picked period [from, to) in ms from startDate and endDate (yyyy-MM-dd, the end day whole); null when none is given. */
    private static long[] period(Req req) {
        String start = req.param("startDate");
        String end = req.param("endDate");
        if (start == null && end == null) return null;
        long from = MeetingReportHandler.time(start, false);
        long to = MeetingReportHandler.time(end, true);
        return new long[]{from > 0 ? from : Long.MIN_VALUE, to > 0 ? to + 1 : Long.MAX_VALUE};
    }

    /** True when no period is given or the message was created in it. */
    private static boolean inPeriod(JsonObject m, long[] period) {
        if (period == null) return true;
        String time = str(m, "createTime");
        if (time == null || !time.matches("\\d+")) return false;
        long t = Long.parseLong(time);
        return t >= period[0] && t < period[1];
    }
}
