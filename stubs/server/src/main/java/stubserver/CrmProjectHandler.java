// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A CRM project's detail by its message (GET /business/crm/project/detail.json?msgId): the
 * project that the 108501 message's msgJson holds, its products kept as product records
 * (productName, num from the form's name and count) and its expected total the sum of their
 * amounts. Reply ProjectList {projects:[project]}. The project list
 * (GET /business/crm/project/list.json?groupId&clientId) gives the projects of the live 108501
 * messages of a group (its number or id), those naming clientId when one is given, each with its
 * message's id as id (unless its msgJson has one) and msgId.
 */
class CrmProjectHandler extends Area {

    CrmProjectHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/crm/project/detail.json", this::detail);
        server.route("GET", "/business/crm/project/list.json", this::list);
    }

    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        String clientId = req.param("clientId");
        JsonArray projects = new JsonArray();
        for (JsonObject m : store.list("messages")) {
            if (!"108501".equals(str(m, "type")) || "d".equals(str(m, "status")) || str(m, "msgJson") == null) continue;
            JsonObject owner = new GroupHandler(server).findGroup(str(m, "groupId"));
            if (owner == null || !str(owner, "id").equals(str(group, "id"))) continue;
            JsonObject project = JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
            if (clientId != null && !clientId.equals(str(project, "clientId"))) continue;
            if (!project.has("id")) project.addProperty("id", str(m, "id"));
            project.addProperty("msgId", str(m, "id"));
            projects.add(project);
        }
        JsonObject reply = Reply.okObject();
        reply.add("projects", projects);
        return Reply.json(reply);
    }

    Reply detail(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject m = req.param("msgId") == null ? null : store.get("messages", req.param("msgId"));
        if (m == null || !"108501".equals(str(m, "type")) || str(m, "msgJson") == null) {
            return Reply.error(Reply.NOT_FOUND, "no such project");
        }
        JsonObject project = JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
        project.addProperty("msgId", str(m, "id"));
        double total = 0;
        JsonArray products = new JsonArray();
        if (project.has("products") && project.get("products").isJsonArray()) {
            for (JsonElement e : project.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                if (!p.has("productName") && p.has("name")) p.add("productName", p.get("name"));
                if (!p.has("num") && p.has("count")) p.addProperty("num", (int) p.get("count").getAsDouble());
                if (p.has("amount")) total += p.get("amount").getAsDouble();
                products.add(p);
            }
        }
        project.add("products", products);
        project.addProperty("expectTotalAmount", total);
        JsonArray projects = new JsonArray();
        projects.add(project);
        JsonObject reply = Reply.okObject();
        reply.add("projects", projects);
        return Reply.json(reply);
    }
}
