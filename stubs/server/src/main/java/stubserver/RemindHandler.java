// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An app's remind period of a school (RemindSettingsResp {remindSets:{id, schoolId, appType,
 * period}}), kept in remindSets: one a school and app type, or the one of the given id. Its
 * description is the name of the remind period (category type 229) whose value is the period.
 */
class RemindHandler extends Area {

    RemindHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/group/submitRemindSettings.json", this::submit);
    }

    Reply submit(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement e = req.jsonObject().get("remindSets");
        if (e == null || !e.isJsonObject()) return Reply.error(Reply.FAIL, "no remind setting given");
        JsonObject in = e.getAsJsonObject();
        String period = str(in, "period");
        if (period == null || str(in, "appType") == null) return Reply.error(Reply.FAIL, "an app type and a period are needed");
        JsonObject set = num(in, "id", 0) > 0 ? store.get("remindSets", str(in, "id")) : null;
        if (set == null) {
            for (JsonObject s : store.list("remindSets")) {
                if (str(in, "appType").equals(str(s, "appType")) && String.valueOf(str(in, "schoolId")).equals(String.valueOf(str(s, "schoolId")))) set = s;
            }
        }
        if (set == null) {
            set = new JsonObject();
            set.addProperty("id", store.nextId());
            set.addProperty("schoolId", str(in, "schoolId"));
            set.addProperty("appType", str(in, "appType"));
        }
        set.addProperty("period", period);
        for (JsonObject c : store.list("categories")) {
            if ("229".equals(str(c, "type")) && period.equals(str(c, "value")) && !"d".equals(str(c, "status"))) {
                set.addProperty("description", str(c, "name"));
            }
        }
        store.put("remindSets", str(set, "id"), set);
        return Reply.ok();
    }
}
