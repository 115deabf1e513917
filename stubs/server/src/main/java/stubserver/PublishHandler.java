package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the publish screens ask before a message is sent: the screens (class boards) a group
 * shows its notices on, counted from the screens kept for the group.
 */
class PublishHandler extends Area {

    private final GroupHandler groups;

    PublishHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/terminal/group/screens/{groupNumber}", this::groupScreens);
    }

    /** GroupScreenResp {groupScreens, screenCount}: the screens bound to a group of the user. */
    Reply groupScreens(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.pathVars.get("groupNumber"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        List<JsonObject> screens = new ArrayList<JsonObject>();
        for (JsonObject s : store.list("screens")) {
            if (str(group, "id").equals(str(s, "groupId"))) screens.add(s);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groupScreens", array(screens));
        reply.addProperty("count", screens.size());
        reply.addProperty("screenCount", screens.size());
        return Reply.json(reply);
    }
}
