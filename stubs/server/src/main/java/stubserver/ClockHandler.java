// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A clock-in task (type 1255) and its records (type 125501, parentId the task): the task's days
 * (count days from its creation, on the week days of punchCategorys when given) with who has
 * punched, the viewer's progress, the ranking and the records of one day.
 */
class ClockHandler extends Area {

    ClockHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/message/query/detail/{msgId}", this::report);
        server.route("GET", "/business/punchcard/progress/{group_number}/{msgId}", this::progress);
        server.route("GET", "/business/punchcard/rank/{group_number}/{msgId}", this::rank);
        server.route("GET", "/business/punchcard/records/{msgId}", this::dayRecords);
    }

    /** Puts the viewer's PunchReport of a task into its extensionType; the detail itself goes on to MessageHandler. */
    Reply report(Req req) {
        JsonObject task = store.get("messages", req.pathVars.get("msgId"));
        JsonObject user = user(req);
        if (task == null || user == null || !"1255".equals(str(task, "type"))) {
            return null;
        }
        String userId = req.query.containsKey("userId") ? req.query.get("userId") : str(user, "id");
        String today = day(System.currentTimeMillis());
        JsonArray records = new JsonArray();
        for (String d : days(task)) {
            JsonObject r = new JsonObject();
            r.addProperty("stime", d);
            r.addProperty("sdate", d);
            r.addProperty("isShow", d.equals(today) ? "2" : d.compareTo(today) < 0 ? "1" : "0");
            r.addProperty("havePunch", records(task, d, userId).isEmpty() ? "0" : "1");
            records.add(r);
        }
        JsonObject report = new JsonObject();
        report.addProperty("isremedy", 0);
        report.addProperty("punchCount", records(task, null, userId).size());
        report.add("records", records);
        task.addProperty("extensionType", report.toString());
        store.put("messages", str(task, "id"), task);
        return null;
    }

    /** UserNumberResp: the viewer's days punched, missed and still to come. */
    Reply progress(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject task = store.get("messages", req.pathVars.get("msgId"));
        if (task == null) return Reply.error(Reply.NOT_FOUND, "no such task");
        String today = day(System.currentTimeMillis());
        int punched = 0, missed = 0, coming = 0;
        for (String d : days(task)) {
            if (!records(task, d, str(user, "id")).isEmpty()) punched++;
            else if (d.compareTo(today) < 0) missed++;
            else coming++;
        }
        JsonObject n = new JsonObject();
        n.addProperty("userId", num(user, "id", 0));
        n.addProperty("name", str(user, "name"));
        JsonArray numbers = new JsonArray();
        numbers.add(punched);
        numbers.add(missed);
        numbers.add(coming);
        n.add("numbers", numbers);
        JsonObject reply = Reply.okObject();
        JsonArray datas = new JsonArray();
        datas.add(n);
        reply.add("datas", datas);
        return Reply.json(reply);
    }

    /** ItemListResp2: one entry, the task's title with its members by days punched, most first. */
    Reply rank(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject task = store.get("messages", req.pathVars.get("msgId"));
        if (task == null) return Reply.error(Reply.NOT_FOUND, "no such task");
        Map<String, List<String>> byUser = new LinkedHashMap<String, List<String>>();
        for (JsonObject r : records(task, null, null)) {
            String name = str(r, "fromUserName");
            if (!byUser.containsKey(name)) byUser.put(name, new ArrayList<String>());
            String d = day(num(r, "createTime", 0));
            if (!byUser.get(name).contains(d)) byUser.get(name).add(d);
        }
        List<Map.Entry<String, List<String>>> ranked = new ArrayList<Map.Entry<String, List<String>>>(byUser.entrySet());
        ranked.sort((a, b) -> b.getValue().size() - a.getValue().size());
        JsonArray numbers = new JsonArray();
        for (Map.Entry<String, List<String>> e : ranked) {
            numbers.add(e.getKey() + " " + e.getValue().size());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("name", str(task, "title"));
        entry.add("numbers", numbers);
        JsonArray datas = new JsonArray();
        if (numbers.size() > 0) datas.add(entry);
        JsonObject reply = Reply.okObject();
        reply.add("datas", datas);
        return Reply.json(reply);
    }

    /** MessageListResp {messages}: the task's records of the day "time" (yyyyMMdd). */
    Reply dayRecords(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject task = store.get("messages", req.pathVars.get("msgId"));
        if (task == null) return Reply.error(Reply.NOT_FOUND, "no such task");
        JsonObject reply = Reply.okObject();
        reply.add("messages", array(records(task, req.query.get("time"), null)));
        return Reply.json(reply);
    }

    /** The task's days (yyyyMMdd): count days from its creation, kept to its week days (1 Monday .. 7 Sunday). */
    private List<String> days(JsonObject task) {
        JsonObject info = str(task, "msgJson") != null ? JsonParser.parseString(str(task, "msgJson")).getAsJsonObject() : new JsonObject();
        List<Integer> weekDays = new ArrayList<Integer>();
        if (info.has("punchCategorys") && info.get("punchCategorys").isJsonArray()) {
            for (JsonElement c : info.getAsJsonArray("punchCategorys")) {
                weekDays.add((int) num(c.getAsJsonObject(), "value", 0));
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(num(task, "createTime", System.currentTimeMillis()));
        List<String> days = new ArrayList<String>();
        for (long i = num(info, "count", 0); i > 0; i--) {
            int weekDay = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (weekDays.isEmpty() || weekDays.contains(weekDay)) days.add(day(c.getTimeInMillis()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** The task's records, of one day (yyyyMMdd) and one sender when given. */
    private List<JsonObject> records(JsonObject task, String day, String userId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("messages")) {
            if ("125501".equals(str(m, "type")) && str(task, "id").equals(str(m, "parentId")) && !"d".equals(str(m, "status"))
                    && (day == null || day.equals(day(num(m, "createTime", 0))))
                    && (userId == null || userId.equals(str(m, "fromUserId")))) {
                found.add(m);
            }
        }
        return found;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(time);
    }
}
