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
 * amounts. Reply ProjectList {projects:[project]}.
 */
class CrmProjectHandler extends Area {

    CrmProjectHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/crm/project/detail.json", this::detail);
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
