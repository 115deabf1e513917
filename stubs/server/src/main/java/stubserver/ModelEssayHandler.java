// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * A model essay's readers: the notes (type 1182) that members wrote under the essay, counted
 * for its page (SearchResultResp {count}, a string).
 */
class ModelEssayHandler extends Area {

    ModelEssayHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/modelessay/childMsgs/count.json", this::count);
    }

    Reply count(Req req) {
        if (user(req) == null) return notSignedIn();
        String sectionId = req.param("sectionId");
        int count = 0;
        for (JsonObject m : store.list("messages")) {
            if ("1182".equals(str(m, "type")) && sectionId != null && sectionId.equals(str(m, "parentId"))
                    && !"d".equals(str(m, "status"))) {
                count++;
            }
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("count", String.valueOf(count));
        return Reply.json(reply);
    }
}
