// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Books of the school library ("books") found by a scanned code: the RFID tag stuck in a book
 * (rfid) or its ISBN. A book scrap message (type 115007, data [{targetCode: the tag}]) scraps the
 * tagged book (status "s"), which no scan finds again; the message itself is then kept by
 * {@link MessageHandler}, so this handler is registered before it.
 */
class BookScanHandler extends Area {

    static final String SCRAPPED = "s";

    private final GroupHandler groups;

    BookScanHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/book/query/targetcode/{rfid}", this::byTag);
        server.route("GET", "/business/book/query/isbn/{isbn}", this::byIsbn);
        server.route("POST", "/business/message/add", this::scrap);
    }

    private JsonObject find(String field, String value) {
        for (JsonObject b : store.list("books")) {
            if (value != null && value.equals(str(b, field)) && !SCRAPPED.equals(str(b, "status"))) return b;
        }
        return null;
    }

    private Reply page(JsonObject book) {
        if (book == null) return Reply.error(Reply.NOT_FOUND, "no such book");
        JsonObject reply = Reply.okObject();
        reply.add("book", book);
        return Reply.json(reply);
    }

    /** BookPage {book}. */
    Reply byTag(Req req) {
        if (user(req) == null) return notSignedIn();
        return page(find("rfid", req.pathVars.get("rfid")));
    }

    /** BookPage {book}. */
    Reply byIsbn(Req req) {
        if (user(req) == null) return notSignedIn();
        return page(find("isbn", req.pathVars.get("isbn")));
    }

    /** Scraps the tagged books of a book scrap message sent by a member of its group; passes the message on. */
    Reply scrap(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : body;
        if (!"115007".equals(str(in, "type")) || str(in, "data") == null) return null;
        JsonObject user = user(req);
        JsonObject group = groups.findGroup(str(in, "groupId") != null ? str(in, "groupId") : str(in, "groupNumber"));
        if (user == null || group == null || !groups.isMember(group, user)) return null;
        for (JsonElement e : JsonParser.parseString(str(in, "data")).getAsJsonArray()) {
            JsonObject book = find("rfid", str(e.getAsJsonObject(), "targetCode"));
            if (book == null) return Reply.error(Reply.NOT_FOUND, "no such book");
            book.addProperty("status", SCRAPPED);
            book.addProperty("scrapTime", now());
            book.addProperty("scrappedBy", str(user, "id"));
            store.put("books", str(book, "id"), book);
        }
        return null;
    }
}
