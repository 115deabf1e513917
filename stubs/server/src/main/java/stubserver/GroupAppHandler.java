package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * A group's apps as the app loads them (GroupManager.getGroupAppRelations): the group by the
 * groupId query parameter, answered as the group area's app list of that group.
 */
class GroupAppHandler extends Area {
    private final GroupHandler groups;

    GroupAppHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getGroupAppRelations.json", this::apps);
    }

    /** GroupResp {ts, groupApps}: the group's apps, which the app saves from groupApps. */
    Reply apps(Req req) throws Exception {
        req.pathVars.put("groupId", req.param("groupId"));
        Reply reply = groups.groupApps(req);
        JsonObject body = JsonParser.parseString(new String(reply.body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!body.has("appRelations")) return reply;
        body.add("groupApps", body.get("appRelations"));
        return Reply.json(body);
    }
}
