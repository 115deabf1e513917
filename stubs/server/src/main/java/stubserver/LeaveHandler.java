package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Leave settings of a group (GroupRuleInfo): the backup persons who are told of every leave, and
 * the approval rules, kept per group number.
 */
class LeaveHandler extends Area {

    LeaveHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/teacher/addApprovePerson.json", this::addBackupPersons);
        server.route("GET", "/business/teacher/getTeacherLeaveApproveRules.json", this::rules);
    }

    private JsonObject settings(String groupNumber) {
        JsonObject s = store.get("leaveSettings", groupNumber);
        if (s == null) {
            s = new JsonObject();
            s.add("datas", new JsonArray());
            s.add("persons", new JsonArray());
            s.add("metaDatas", new JsonArray());
        }
        return s;
    }

    /** {teacherLeavePersons:[GroupRelationInfo]}: the group's backup persons, replaced. */
    Reply addBackupPersons(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("teacherLeavePersons");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no person given");
        }
        // The persons are members picked from the group, so they carry its number.
        String groupNumber = str(list.getAsJsonArray().get(0).getAsJsonObject(), "groupNumber");
        if (groupNumber == null) groupNumber = req.param("groupId");
        if (groupNumber == null) return Reply.error(Reply.FAIL, "no group given");
        JsonObject s = settings(groupNumber);
        s.add("persons", list.deepCopy());
        store.put("leaveSettings", groupNumber, s);
        return Reply.ok();
    }

    /** The group's rules, backup persons and settings. */
    Reply rules(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupNumber = req.param("groupNumber");
        if (groupNumber == null) return Reply.error(Reply.FAIL, "no group given");
        JsonObject reply = settings(groupNumber).deepCopy();
        reply.addProperty("code", Reply.OK);
        reply.addProperty("groupId", groupNumber);
        return Reply.json(reply);
    }
}
