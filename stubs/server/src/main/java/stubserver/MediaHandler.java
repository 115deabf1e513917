// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's pictures: the images of the messages published to it, newest first, a page at a time
 * (GET /base/media/query/picture/{groupNumber}.json?currentPage=N, pages from 1). A reply's
 * currentPage is the page that the next request asks for, as the app sends it back for more;
 * hasNextPage is 1 while more remain.
 */
class MediaHandler extends Area {

    static final int PAGE_SIZE = 10;
    private final GroupHandler groups;

    MediaHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/media/query/picture/{groupNumber}.json", this::pictures);
    }

    Reply pictures(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.pathVars.get("groupNumber"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        long page = 1;
        try {
            page = Math.max(1, Long.parseLong(req.param("currentPage")));
        } catch (NumberFormatException e) {
            // no page or not a number: the first page
        }
        List<JsonObject> pictures = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("messages")) {
            if (!str(group, "id").equals(str(m, "groupId")) || "d".equals(str(m, "status"))
                    || !m.has("medias") || !m.get("medias").isJsonArray()) {
                continue;
            }
            int index = 0;
            for (JsonElement e : m.getAsJsonArray("medias")) {
                JsonObject media = e.getAsJsonObject();
                index++;
                // A picture is sent as "photo" (the publish pages, MessageListAdapter2) or "image".
                if (!"photo".equals(str(media, "type")) && !"image".equals(str(media, "type"))) continue;
                JsonObject p = media.deepCopy();
                if (str(p, "id") == null) p.addProperty("id", num(m, "id", 0) * 100 + index);
                p.addProperty("msgId", num(m, "id", 0));
                p.addProperty("msgType", str(m, "type"));
                p.addProperty("createTime", str(m, "createTime"));
                pictures.add(0, p);
            }
        }
        int from = (int) Math.min(pictures.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(pictures.size(), from + PAGE_SIZE);
        JsonObject reply = Reply.okObject();
        reply.add("medias", array(pictures.subList(from, to)));
        reply.addProperty("currentPage", page + 1);
        reply.addProperty("hasNextPage", to < pictures.size() ? 1 : 0);
        return Reply.json(reply);
    }
}
