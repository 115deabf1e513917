// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * A library book's page by its id and its edit from that page (the detail's edit button opens
 * the book editor): the sent BookPage {book} changes the kept book's fields.
 */
class BookEditHandler extends Area {

    BookEditHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/book/query/deail/{bookId}", this::detail);
        server.route("POST", "/business/book/modify/book", this::modify);
    }

    private Reply page(JsonObject book) {
        if (book == null) return Reply.error(Reply.NOT_FOUND, "no such book");
        JsonObject reply = Reply.okObject();
        reply.add("book", book);
        return Reply.json(reply);
    }

    /** BookPage {book}. */
    Reply detail(Req req) {
        if (user(req) == null) return notSignedIn();
        return page(store.get("books", req.pathVars.get("bookId")));
    }

    /** BookPage {book}: the kept book with the sent fields. */
    Reply modify(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject sent = in.has("book") && in.get("book").isJsonObject() ? in.getAsJsonObject("book") : null;
        JsonObject book = sent == null ? null : store.get("books", str(sent, "id"));
        if (book == null) return Reply.error(Reply.NOT_FOUND, "no such book");
        for (String k : sent.keySet()) {
            if (!sent.get(k).isJsonNull()) book.add(k, sent.get(k));
        }
        book.addProperty("modifyTime", now());
        store.put("books", str(book, "id"), book);
        return page(book);
    }
}
