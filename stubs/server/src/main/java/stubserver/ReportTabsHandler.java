// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The report tabs of a group's app (the reports page: tables, medals, a radar chart...): the
 * templets kept with the app set for the group (/base/group/app/edit.json, its "templets"
 * [{id, name, reportType, templetType}]), as one tab.
 */
class ReportTabsHandler extends Area {

    ReportTabsHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getAllTabs.json", this::tabs);
    }

    /** recordReportType (the group's number), rankType (the app's type) -> TabsResp {code, tabs [{name, templets}]}. */
    Reply tabs(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(req.param("recordReportType"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        String type = req.param("rankType");
        JsonArray tabs = new JsonArray();
        for (JsonObject a : store.list("groupApps")) {
            if (str(group, "id").equals(str(a, "groupId")) && type != null && type.equals(str(a, "type"))
                    && a.has("templets") && a.get("templets").isJsonArray()) {
                JsonObject tab = new JsonObject();
                tab.addProperty("name", str(a, "name"));
                tab.add("templets", a.get("templets"));
                tabs.add(tab);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("tabs", tabs);
        return Reply.json(reply);
    }
}
