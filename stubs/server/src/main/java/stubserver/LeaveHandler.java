// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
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
        server.route("GET", "/business/teacher/queryTeacherLeaveApprovePersons.json", this::approvers);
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
        // Approvers of a rule carry its day limit (rule); they replace that rule's approvers.
        String rule = str(list.getAsJsonArray().get(0).getAsJsonObject(), "rule");
        if (rule == null) {
            s.add("persons", list.deepCopy());
        } else {
            JsonArray approvers = new JsonArray();
            if (s.has("approvers")) {
                for (JsonElement e : s.getAsJsonArray("approvers")) {
                    if (!rule.equals(str(e.getAsJsonObject(), "rule"))) approvers.add(e);
                }
            }
            approvers.addAll(list.getAsJsonArray().deepCopy());
            s.add("approvers", approvers);
        }
        store.put("leaveSettings", groupNumber, s);
        return Reply.ok();
    }

    /**
     * The approvers of a leave from startTime to endTime (dates): those of the rule with the
     * smallest day limit that covers the leave's days, else of the largest rule.
     */
    Reply approvers(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupNumber = req.param("groupId");
        if (groupNumber == null) return Reply.error(Reply.FAIL, "no group given");
        long days;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
            long ms = f.parse(req.param("endTime")).getTime() - f.parse(req.param("startTime")).getTime();
            days = ms / 86400000L + 1;
        } catch (Exception e) {
            return Reply.error(Reply.FAIL, "no leave time given");
        }
        JsonObject s = settings(groupNumber);
        JsonArray all = s.has("approvers") ? s.getAsJsonArray("approvers") : new JsonArray();
        Integer chosen = null;
        Integer largest = null;
        for (JsonElement e : all) {
            int rule = Integer.parseInt(str(e.getAsJsonObject(), "rule"));
            if (rule >= days && (chosen == null || rule < chosen)) chosen = rule;
            if (largest == null || rule > largest) largest = rule;
        }
        if (chosen == null) chosen = largest;
        JsonArray persons = new JsonArray();
        for (JsonElement e : all) {
            if (String.valueOf(chosen).equals(str(e.getAsJsonObject(), "rule"))) persons.add(e);
        }
        JsonObject reply = Reply.okObject();
        reply.add("teacherLeavePersons", persons);
        return Reply.json(reply);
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
