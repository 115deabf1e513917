// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * One grade of a group's exam grade settings (the grade detail page), read from what
 * addExamGradeSetting.json kept (ExamGradeHandler).
 */
class ExamGradeDetailHandler extends Area {

    ExamGradeDetailHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/queryExamGradeSettingDetial.json", this::detail);
    }

    /** groupId, grade -> GradeSettingsResp {code, groupId, grade, settings [that grade's setting]}. */
    Reply detail(Req req) {
        if (user(req) == null) return notSignedIn();
        String group = req.param("groupId");
        String grade = req.param("grade");
        if (group == null || grade == null) return Reply.error(Reply.FAIL, "a group and a grade are needed");
        JsonArray settings = new JsonArray();
        JsonObject kept = store.get("examGrades", group + "/" + grade);
        if (kept != null) settings.add(kept);
        JsonObject reply = Reply.okObject();
        reply.addProperty("groupId", group);
        reply.addProperty("grade", grade);
        reply.add("settings", settings);
        return Reply.json(reply);
    }
}
