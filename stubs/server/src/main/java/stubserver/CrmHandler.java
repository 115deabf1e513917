package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Clients (CRM): a client is a group under a parent group (parentId), created with its people's
 * relations (type "1" the owner, as userType) and its contacts, which are kept by client.
 */
class CrmHandler extends Area {
    private final GroupHandler groups;

    CrmHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/crm/add/client.json", this::addClient);
    }

    /** ContactBundle {clients:[GroupInfo], contacts:[ContactInfo], relations, metaDatas}. */
    Reply addClient(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonElement clients = body.get("clients");
        if (clients == null || !clients.isJsonArray() || clients.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no client given");
        }
        JsonObject in = clients.getAsJsonArray().get(0).getAsJsonObject();
        String name = str(in, "name");
        if (name == null || name.trim().isEmpty()) return Reply.error(Reply.FAIL, "a client needs a name");
        JsonObject parent = groups.findGroup(str(in, "parentId"));
        if (parent == null) return Reply.error(Reply.NOT_FOUND, "no such parent group");
        if (!groups.isMember(parent, user)) return Reply.error(Reply.FORBIDDEN, "not a member of the parent group");

        JsonObject g = in.deepCopy();
        long id = store.nextId();
        g.addProperty("id", id);
        g.addProperty("number", String.valueOf(id));
        g.addProperty("name", name.trim());
        g.addProperty("parentId", str(parent, "id"));
        if (str(g, "type") == null) g.addProperty("type", "1");
        g.addProperty("status", "1");
        g.addProperty("creator", str(user, "id"));
        g.addProperty("createTime", now());
        g.addProperty("ts", store.nextTs());
        if (body.has("metaDatas")) g.add("metaDatas", body.get("metaDatas"));
        store.put("groups", String.valueOf(id), g);

        JsonElement relations = body.get("relations");
        if (relations != null && relations.isJsonArray()) {
            for (JsonElement e : relations.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                JsonObject member = store.get("users", str(r, "userId"));
                if (member != null && groups.relation(String.valueOf(id), str(member, "id")) == null) {
                    groups.addRelation(g, member, str(r, "type") != null ? str(r, "type") : "2");
                }
            }
        }
        JsonArray contacts = new JsonArray();
        JsonElement list = body.get("contacts");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if ("d".equals(str(c, "status"))) continue;
                c.addProperty("id", store.nextId());
                c.addProperty("clientId", id);
                store.put("contacts", str(c, "id"), c);
                contacts.add(c);
            }
        }
        JsonObject reply = Reply.okObject();
        JsonArray out = new JsonArray();
        out.add(groups.groupView(g));
        reply.add("clients", out);
        reply.add("contacts", contacts);
        return Reply.json(reply);
    }
}
