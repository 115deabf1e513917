// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
    }

    /** ReportData {table}: the summary's rows [Name, Messages], or the ranked items, most first. */
    Reply report(Req req) {
        if (req.param("msgId") != null) return null;
        boolean ranked = req.param("recordType") != null;
        String type = ranked ? req.param("recordType") : req.param("reportType");
        String groupId = ranked ? req.param("type") : req.param("groupNumber");
        if (type == null || groupId == null) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(groupId);
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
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
