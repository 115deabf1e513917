// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A group's topics: the tags (tagging) its messages were published with, each once, newest
 * message first; all on page 1.
 */
class TopicHandler extends Area {
    private final GroupHandler groups;

    TopicHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/topic/searchTopic.json", this::search);
    }

    /** TopicQuery {groupId (a group's number or id), topic (a part to match, or none), page}: TopicResp {code, taggings:[{topic}]}. */
    Reply search(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject group = groups.findGroup(str(in, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        String part = str(in, "topic");
        Set<String> topics = new LinkedHashSet<String>();
        if (num(in, "page", 1) <= 1) {
            List<JsonObject> messages = store.list("messages");
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonObject m = messages.get(i);
                JsonObject g = groups.findGroup(str(m, "groupId"));
                JsonElement tags = m.get("tagging");
                if (g == null || !str(g, "id").equals(str(group, "id")) || tags == null || !tags.isJsonArray()) continue;
                for (JsonElement t : tags.getAsJsonArray()) {
                    if (part == null || t.getAsString().contains(part)) topics.add(t.getAsString());
                }
            }
        }
        JsonArray taggings = new JsonArray();
        for (String t : topics) {
            JsonObject o = new JsonObject();
            o.addProperty("topic", t);
            taggings.add(o);
        }
        JsonObject reply = Reply.okObject();
        reply.add("taggings", taggings);
        return Reply.json(reply);
    }
}
