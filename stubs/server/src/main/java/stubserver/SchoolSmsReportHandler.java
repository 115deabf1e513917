// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The send report of a text message to a school (GroupReceiverResp.groupInfos): one row for each
 * class of the school the message went to (those its targets reach, all when it names none), with
 * how many of its receivers there have a mobile number to text. A report asked for one class (a
 * groupId given) is passed on to {@link SmsReportHandler}.
 */
class SchoolSmsReportHandler extends Area {
    private final GroupHandler groups;

    SchoolSmsReportHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/sms/query/sendreport", this::schoolReport);
    }

    /** msgId (a message to a school): {groupInfos:[{groupId (the class's number), groupName, summary "texted/members"}]}. */
    Reply schoolReport(Req req) {
        if (req.param("groupId") != null) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject message = store.get("messages", req.param("msgId"));
        JsonObject school = message == null ? null : groups.findGroup(str(message, "groupId"));
        if (school == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!groups.isMember(school, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this school");
        JsonArray targets = SmsReportHandler.targets(message);
        JsonArray infos = new JsonArray();
        for (JsonObject g : store.list("groups")) {
            if (!str(school, "id").equals(str(g, "parentId")) || "d".equals(str(g, "status"))) continue;
            int members = 0;
            int texted = 0;
            for (JsonObject r : store.list("relations")) {
                if (str(g, "id").equals(str(r, "groupId")) && "1".equals(str(r, "status"))
                        && SmsReportHandler.reaches(targets, r)) {
                    members++;
                    if (str(r, "mobile") != null) texted++;
                }
            }
            if (targets != null && members == 0) continue;
            JsonObject info = new JsonObject();
            info.addProperty("groupId", str(g, "number"));
            info.addProperty("groupName", str(g, "name"));
            info.addProperty("summary", texted + "/" + members);
            infos.add(info);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groupInfos", infos);
        return Reply.json(reply);
    }
}
