// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A group's exam grade settings (GradeSettingsResp): each grade of the group keeps its sections
 * (SectionSetting {grade, gradeName, sectionScore, childs, subjects}); saving a grade again
 * replaces its setting.
 */
class ExamGradeHandler extends Area {

    ExamGradeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/category/addExamGradeSetting.json", this::add);
        server.route("GET", "/business/category/queryExamGradeSetting.json", this::query);
    }

    /** GradeSettingsResp {groupId, settings:[SectionSetting]}. */
    Reply add(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        String group = str(in, "groupId");
        JsonElement list = in.get("settings");
        if (group == null || list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no grade setting given");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (str(s, "grade") == null) return Reply.error(Reply.FAIL, "a setting needs its grade");
            s.addProperty("groupId", group);
            store.put("examGrades", group + "/" + str(s, "grade"), s);
        }
        return Reply.ok();
    }

    /** GradeSettingsResp {code, groupId, settings [the group's grades]}. */
    Reply query(Req req) {
        if (user(req) == null) return notSignedIn();
        String group = req.param("groupId");
        JsonArray settings = new JsonArray();
        for (JsonObject s : store.list("examGrades")) {
            if (group != null && group.equals(str(s, "groupId"))) settings.add(s);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("groupId", group);
        reply.add("settings", settings);
        return Reply.json(reply);
    }
}
