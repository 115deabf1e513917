// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-ins to a meeting (message type 1040) and its report. A member signs in by updating the
 * meeting (POST /business/message/update, message {id, type 1040, signedStatus}); the report's
 * tabs (GET /business/summary/getTabInfo.json?reportTabType=1040&groupNumber&msgId) are those
 * signed in and those not, and each tab's table (GET /business/summary/getNewSummaryReport.json?
 * recordType=group number&type=1040&msgId&reportType) lists the meeting's members (those it was
 * sent to, else its group's) of that state. A meeting's detail (GET /business/message/query/detail/
 * {msgId}) carries for a member its sign-in state (signedId) worked out from what the publisher
 * sent: with sign-in on (msgType 1), 6 signed in, 4 before the sign-in opens (openSignTime minutes
 * before the start), 5 after the end, else 2 to scan the meeting's code (genaralQRCode 1) or 3 to
 * sign in at once. Other types pass on.
 */
class MeetingReportHandler extends Area {

    MeetingReportHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/message/update", this::signIn);
        server.route("GET", "/business/summary/getTabInfo.json", this::tabs);
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::report);
        server.route("GET", "/business/message/query/detail/{msgId}.json", this::detail);
        server.route("GET", "/business/message/query/detail/{msgId}", this::detail);
    }

    /** MessageListResp {message}: the meeting as MessageHandler shows it, with the viewer's signedId. */
    Reply detail(Req req) throws Exception {
        JsonObject meeting = meeting(req.pathVars.get("msgId"));
        if (meeting == null) return null;
        Reply shown = new MessageHandler(server).detail(req);
        JsonObject reply = com.google.gson.JsonParser.parseString(new String(shown.body, "UTF-8")).getAsJsonObject();
        JsonObject user = user(req);
        if (!reply.has("message") || !"1".equals(str(meeting, "msgType")) || !members(meeting).contains(str(user, "id"))) {
            return shown;
        }
        JsonObject info = str(meeting, "msgJson") != null
                ? com.google.gson.JsonParser.parseString(str(meeting, "msgJson")).getAsJsonObject() : new JsonObject();
        JsonObject when = meeting.has("addressDates") && meeting.getAsJsonArray("addressDates").size() > 0
                ? meeting.getAsJsonArray("addressDates").get(0).getAsJsonObject() : new JsonObject();
        long start = time(str(when, "startTime"), false);
        long end = time(str(when, "endTime"), true);
        long nowMs = System.currentTimeMillis();
        String state;
        if (store.get("meetingSigns", str(meeting, "id") + "/" + str(user, "id")) != null) state = "6";
        else if (start > 0 && nowMs < start - num(info, "openSignTime", 15) * 60000L) state = "4";
        else if (end > 0 && nowMs > end) state = "5";
        else state = "1".equals(str(info, "genaralQRCode")) ? "2" : "3";
        reply.getAsJsonObject("message").addProperty("signedId", state);
        return Reply.json(reply);
    }

    /** A meeting's time in ms (a day alone is its start, or with dayEnd its end), or 0. */
    static long time(String text, boolean dayEnd) {
        if (text == null) return 0;
        for (String form : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(form, java.util.Locale.US);
                f.setLenient(false);
                long t = f.parse(text.trim()).getTime();
                return form.length() == 10 && dayEnd ? t + 24L * 3600 * 1000 - 1 : t;
            } catch (java.text.ParseException e) {
                // the next form
            }
        }
        return 0;
    }

    /** MessagePair {message {id, type, signedStatus}} -> MessageListResp {code, messages [the meeting as the member reads it]}. */
    Reply signIn(Req req) throws Exception {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
        if (in == null || !"1040".equals(str(in, "type")) || str(in, "signedStatus") == null) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject meeting = meeting(str(in, "id"));
        if (meeting == null) return Reply.error(Reply.NOT_FOUND, "no such meeting");
        GroupHandler groups = new GroupHandler(server);
        if (!groups.isMember(groups.findGroup(str(meeting, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonObject sign = new JsonObject();
        sign.addProperty("msgId", str(meeting, "id"));
        sign.addProperty("userId", str(user, "id"));
        sign.addProperty("time", now());
        store.put("meetingSigns", str(meeting, "id") + "/" + str(user, "id"), sign);
        // The meeting as the member now reads it (signed in), which the detail page shows.
        req.pathVars.put("msgId", str(meeting, "id"));
        JsonObject shown = com.google.gson.JsonParser.parseString(new String(detail(req).body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray messages = new JsonArray();
        messages.add(shown.get("message"));
        shown.add("messages", messages);
        return Reply.json(shown);
    }

    /** ReportTemplate {code, tabs [{name, params {msgId, reportType}}]}. */
    Reply tabs(Req req) {
        if (!"1040".equals(req.param("reportTabType"))) return null;
        JsonObject meeting = meeting(req.param("msgId"));
        Reply refused = refusal(req, meeting);
        if (refused != null) return refused;
        JsonArray tabs = new JsonArray();
        String[] names = {"Signed in", "Not signed in"};
        for (int i = 0; i < names.length; i++) {
            JsonObject params = new JsonObject();
            params.addProperty("msgId", str(meeting, "id"));
            params.addProperty("reportType", String.valueOf(i + 1));
            JsonObject tab = new JsonObject();
            tab.addProperty("name", names[i]);
            tab.add("params", params);
            tabs.add(tab);
        }
        JsonObject reply = Reply.okObject();
        reply.add("tabs", tabs);
        return Reply.json(reply);
    }

    /** ReportTemplate {code, table {title, columns, datas [{columns}]}}: reportType 1 signed in, 2 not. */
    Reply report(Req req) {
        if (!"1040".equals(req.param("type"))) return null;
        JsonObject meeting = meeting(req.param("msgId"));
        Reply refused = refusal(req, meeting);
        if (refused != null) return refused;
        boolean signed = "1".equals(req.param("reportType"));
        JsonArray columns = new JsonArray();
        columns.add("Name");
        if (signed) columns.add("Signed in");
        JsonArray datas = new JsonArray();
        for (String memberId : members(meeting)) {
            JsonObject sign = store.get("meetingSigns", str(meeting, "id") + "/" + memberId);
            if ((sign != null) != signed) continue;
            JsonObject member = store.get("users", memberId);
            JsonArray cells = new JsonArray();
            cells.add(member != null ? str(member, "name") : memberId);
            if (signed) cells.add(str(sign, "time"));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            datas.add(row);
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", str(meeting, "title"));
        table.add("columns", columns);
        table.add("datas", datas);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    private JsonObject meeting(String id) {
        JsonObject m = id == null ? null : store.get("messages", id);
        return m != null && "1040".equals(str(m, "type")) ? m : null;
    }

    /** Null when the request's user may see the meeting's report: a member of its group. */
    private Reply refusal(Req req, JsonObject meeting) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        if (meeting == null) return Reply.error(Reply.NOT_FOUND, "no such meeting");
        GroupHandler groups = new GroupHandler(server);
        return groups.isMember(groups.findGroup(str(meeting, "groupId")), user)
                ? null : Reply.error(Reply.FORBIDDEN, "not a member of this group");
    }

    /** The users the meeting was sent to (toUsers), else its group's members; the publisher aside. */
    private List<String> members(JsonObject meeting) {
        List<String> ids = new ArrayList<String>();
        if (meeting.has("toUsers") && meeting.get("toUsers").isJsonArray()) {
            for (JsonElement e : meeting.getAsJsonArray("toUsers")) {
                if (e.isJsonObject() && str(e.getAsJsonObject(), "userId") != null) ids.add(str(e.getAsJsonObject(), "userId"));
            }
        }
        if (ids.isEmpty()) {
            for (JsonObject r : store.list("relations")) {
                if (str(meeting, "groupId").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))) ids.add(str(r, "userId"));
            }
        }
        ids.remove(str(meeting, "fromUserId"));
        return ids;
    }
}
