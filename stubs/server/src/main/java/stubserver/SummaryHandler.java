// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * A group's summary of one message type: who sent how many messages of that type to the group.
 * The summary page asks with reportType (the type) and groupNumber; its rank pages ask with
 * recordType (the type) and type (the group). Requests naming a message (msgId) pass on.
 */
class SummaryHandler extends Area {

    SummaryHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::report);
        server.route("GET", "/business/summary/getNewSummaryHistory.json", this::history);
        server.route("GET", "/business/summary/getSelectTimes.json", this::selectTimes);
    }

    /**
     * TableResp2 {table{items}}: the summary's kinds of period, as the reports page's time picker
     * shows them in its first wheel (their periods in the second: {@link #selectTimes}): Month,
     * with the newest month in which the group has messages of the type as its fullName and params
     * {timeType 2, type, groupId, startDate, endDate} (what a report button opens on).
     */
    Reply history(Req req) {
        String type = req.param("reportType");
        String groupId = req.param("groupNumber");
        if (type == null || groupId == null) return null;
        JsonObject group = new GroupHandler(server).findGroup(groupId);
        Reply refused = refusal(req, group);
        if (refused != null) return refused;
        JsonArray items = new JsonArray();
        for (JsonObject month : months(group, type)) {
            month.addProperty("name", "Month");
            items.add(month);
            break;
        }
        return table(items);
    }

    /**
     * The periods of each kind (GET /business/summary/getSelectTimes.json; the reports page sends
     * the app's type as groupNumber and the group's number as startTime, with timeType 9: every
     * kind): TableResp2 {table{items}}, each month in which the group has messages of the type,
     * newest first, as {name, fullName (yyyy-MM), params {timeType 2, type, groupId, startDate,
     * endDate}}; the page groups them by timeType under the kind of the same timeType.
     */
    Reply selectTimes(Req req) {
        String type = req.param("groupNumber");
        String groupId = req.param("startTime");
        if (type == null || groupId == null) return null;
        JsonObject group = new GroupHandler(server).findGroup(groupId);
        Reply refused = refusal(req, group);
        if (refused != null) return refused;
        return table(array(months(group, type)));
    }

    private static Reply table(JsonArray items) {
        JsonObject table = new JsonObject();
        table.add("items", items);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** The months in which the group (a school: or its classes) has messages of the type, newest first. */
    private List<JsonObject> months(JsonObject group, String type) {
        TreeSet<String> months = new TreeSet<String>(Collections.reverseOrder());
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
        for (JsonObject m : store.list("messages")) {
            String time = str(m, "createTime");
            // A school's summary counts its classes' messages too.
            JsonObject to = new GroupHandler(server).findGroup(str(m, "groupId"));
            boolean ours = str(group, "id").equals(str(m, "groupId")) || (to != null && str(group, "id").equals(str(to, "parentId")));
            if (type.equals(str(m, "type")) && ours && time != null && time.matches("\\d+")) {
                months.add(month.format(new Date(Long.parseLong(time))));
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (String m : months) {
            Calendar end = Calendar.getInstance();
            try {
                end.setTime(month.parse(m));
            } catch (ParseException e) {
                continue;
            }
            end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
            JsonObject params = new JsonObject();
            params.addProperty("timeType", "2");
            params.addProperty("type", type);
            params.addProperty("groupId", str(group, "number"));
            params.addProperty("startDate", m + "-01");
            params.addProperty("endDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()));
            JsonObject item = new JsonObject();
            item.addProperty("fullName", m);
            item.addProperty("name", m);
            item.add("params", params);
            items.add(item);
        }
        return items;
    }

    /** The error for a user not signed in or a group not found or not theirs; null when they may read it. */
    private Reply refusal(Req req, JsonObject group) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!new GroupHandler(server).isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        return null;
    }

    /** ReportData {table}: the summary's rows [Name, Messages], or the ranked items, most first. */
    Reply report(Req req) {
        if (req.param("msgId") != null) return null;
        boolean ranked = req.param("recordType") != null;
        String type = ranked ? req.param("recordType") : req.param("reportType");
        String groupId = ranked ? req.param("type") : req.param("groupNumber");
        if (type == null || groupId == null) return null;
        JsonObject group = new GroupHandler(server).findGroup(groupId);
        Reply refused = refusal(req, group);
        if (refused != null) return refused;
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JsonObject m : store.list("messages")) {
            if (type.equals(str(m, "type")) && str(group, "id").equals(str(m, "groupId"))) {
                String name = str(m, "fromUserName");
                counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
            }
        }
        List<Map.Entry<String, Integer>> senders = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
        senders.sort((a, b) -> b.getValue() - a.getValue());
        JsonObject table = new JsonObject();
        table.addProperty("title", str(group, "name"));
        JsonArray rows = new JsonArray();
        int rank = 0;
        for (Map.Entry<String, Integer> e : senders) {
            JsonObject row = new JsonObject();
            if (ranked) {
                row.addProperty("rank", String.valueOf(++rank));
                row.addProperty("name", e.getKey());
                row.addProperty("value", String.valueOf(e.getValue()));
            } else {
                JsonArray cells = new JsonArray();
                cells.add(e.getKey());
                cells.add(String.valueOf(e.getValue()));
                row.add("columns", cells);
                JsonObject params = new JsonObject();
                params.addProperty("groupId", str(group, "number"));
                row.add("params", params);
                row.addProperty("forward", "tab");
                row.addProperty("clickAble", true);
            }
            rows.add(row);
        }
        if (ranked) {
            table.add("items", rows);
        } else {
            JsonArray columns = new JsonArray();
            columns.add("Name");
            columns.add("Messages");
            table.add("columns", columns);
            table.add("datas", rows);
        }
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }
}
