// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The school library: its books ("books": each with id, schoolId, bookType, name, author and
 * publisher), as the library's staff catalogue them.
 */
class BookHandler extends Area {

    private static final int PAGE_SIZE = 20;

    BookHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/book/query/{schoolId}", this::query);
    }

    /** BookPage {books, currentPage, hasNextPage, bookTypeList:[{value, name, viewName, bookCount}]}: the school's books of the type, whose names hold the word, and all its types counted. */
    Reply query(Req req) {
        if (user(req) == null) return notSignedIn();
        String school = req.param("schoolId");
        // The library page asks by the open group's number: a class stands for its school.
        JsonObject group = new GroupHandler(server).findGroup(school);
        if (group != null && str(group, "parentId") != null) school = str(group, "parentId");
        String type = req.param("value");
        String word = req.param("name");
        String asked = req.param("currentPage");
        int page = asked == null ? 1 : Integer.parseInt(asked);
        JsonArray found = new JsonArray();
        for (JsonObject b : store.list("books")) {
            if (school.equals(str(b, "schoolId")) && (type == null || type.equals(str(b, "bookType")))
                    && (word == null || String.valueOf(str(b, "name")).contains(word))) {
                found.add(b);
            }
        }
        JsonArray books = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            books.add(found.get(i));
        }
        // The school's book types, each with its count, as the type search lists them.
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
        for (JsonObject b : store.list("books")) {
            if (school.equals(str(b, "schoolId")) && str(b, "bookType") != null) {
                counts.merge(str(b, "bookType"), 1, Integer::sum);
            }
        }
        JsonArray types = new JsonArray();
        for (java.util.Map.Entry<String, Integer> t : counts.entrySet()) {
            JsonObject kind = new JsonObject();
            kind.addProperty("value", t.getKey());
            kind.addProperty("name", t.getKey());
            kind.addProperty("viewName", t.getKey());
            kind.addProperty("bookCount", String.valueOf(t.getValue()));
            types.add(kind);
        }
        JsonObject reply = Reply.okObject();
        reply.add("bookTypeList", types);
        reply.add("books", books);
        reply.addProperty("currentPage", page);
        reply.addProperty("hasNextPage", found.size() > page * PAGE_SIZE ? 1 : 0);
        return Reply.json(reply);
    }
}
