// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A course chapter's resource library: a message shared into a chapter (ResourceRequest
 * {shareInfo {messageId, chapterId, categoryId, groupNumber}}) is kept in "resources", and a
 * chapter's resources are the kept messages shared into it, newest first, twenty a page. A share that
 * names a group of the user's (its groupNumber) also sends the message into that group.
 */
class ResourceLibHandler extends Area {
    private static final int PAGE = 20;

    private final GroupHandler groups;
    private final MessageHandler messages;

    ResourceLibHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
        messages = new MessageHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/resource/publish.json", this::share);
        server.route("GET", "/business/resource/query.json", this::query);
    }

    /** MessageListResp {code}; a publish without shareInfo (to a publish scope) passes on. */
    Reply share(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        if (!in.has("shareInfo") || !in.get("shareInfo").isJsonObject()) return null;
        JsonObject info = in.getAsJsonObject("shareInfo");
        if (str(info, "chapterId") == null) return Reply.error(Reply.FAIL, "no chapter given");
        if (store.get("messages", str(info, "messageId")) == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        JsonObject r = info.deepCopy();
        String id = String.valueOf(store.nextId());
        r.addProperty("id", id);
        r.addProperty("userId", str(user, "id"));
        store.put("resources", id, r);
        // Shared from the library to a group the user is in, the message is sent into that group.
        JsonObject group = groups.findGroup(str(info, "groupNumber"));
        if (group != null && groups.isMember(group, user)) {
            messages.post(store.get("messages", str(info, "messageId")), group, user);
        }
        return Reply.ok();
    }

    /** MessageListResp {code, messages, moreFlag}: a chapter's messages, those before lastId when paging up. */
    Reply query(Req req) {
        if (user(req) == null) return notSignedIn();
        String chapter = req.param("chapterId");
        if (chapter == null) return Reply.error(Reply.FAIL, "no chapter given");
        long lastId = "up".equals(req.param("direction")) ? req.longParam(Long.MAX_VALUE, "lastId") : Long.MAX_VALUE;
        String mediaType = req.param("mediaType");
        List<JsonObject> found = new ArrayList<JsonObject>();
        List<String> seen = new ArrayList<String>();
        for (JsonObject r : store.list("resources")) {
            JsonObject m = store.get("messages", str(r, "messageId"));
            if (m == null || !chapter.equals(str(r, "chapterId")) || seen.contains(str(m, "id"))
                    || num(m, "id", 0) >= lastId || (mediaType != null && !hasMedia(m, mediaType))) {
                continue;
            }
            seen.add(str(m, "id"));
            found.add(m);
        }
        found.sort((a, b) -> Long.compare(num(b, "id", 0), num(a, "id", 0)));
        JsonObject reply = Reply.okObject();
        reply.add("messages", array(found.subList(0, Math.min(PAGE, found.size()))));
        reply.addProperty("moreFlag", found.size() > PAGE ? 1 : 0);
        return Reply.json(reply);
    }

    private static boolean hasMedia(JsonObject m, String type) {
        if (m.has("medias") && m.get("medias").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("medias")) {
                if (e.isJsonObject() && type.equals(str(e.getAsJsonObject(), "type"))) return true;
            }
        }
        return false;
    }
}
