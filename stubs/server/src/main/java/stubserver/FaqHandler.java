// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The help questions (FAQ) the server's operators keep ("faqs": id, title, description, tag, url,
 * status "d" for deleted), which the main page loads for the help list.
 */
class FaqHandler extends Area {

    FaqHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/faq/list", this::list);
    }

    /** MessageListResp {code, faqs}: every question that is not deleted. */
    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        List<JsonObject> faqs = new ArrayList<JsonObject>();
        for (JsonObject f : store.list("faqs")) {
            if (!"d".equals(str(f, "status"))) faqs.add(f);
        }
        JsonObject reply = Reply.okObject();
        reply.add("faqs", array(faqs));
        return Reply.json(reply);
    }
}
