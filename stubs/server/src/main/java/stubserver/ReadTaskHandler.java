// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Read tasks (message type 1089, its book in msgJson: BookPage {book:{id, bookName, pageCount}}):
 * a member reports the pages read (a 1090 reply, extension = the page), kept per task and user in
 * table "readProgress"; the progress is computed from the last page and the book's page count.
 */
class ReadTaskHandler extends Area {
    private final GroupHandler groups;

    ReadTaskHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/readingtask/query/detail/{msgId}.json", this::progress);
        server.route("POST", "/business/readingtask/update/process.json", this::update);
    }

    /** The task message if the user is a member of its group, else null. */
    private JsonObject task(String msgId, JsonObject user) {
        JsonObject m = msgId == null ? null : store.get("messages", msgId);
        if (m == null || !"1089".equals(str(m, "type"))) return null;
        JsonObject group = groups.findGroup(str(m, "groupId"));
        return group != null && groups.isMember(group, user) ? m : null;
    }

    private static long pageCount(JsonObject task) {
        String json = str(task, "msgJson");
        if (json == null) return 0;
        JsonElement book = JsonParser.parseString(json).getAsJsonObject().get("book");
        return book != null && book.isJsonObject() ? num(book.getAsJsonObject(), "pageCount", 0) : 0;
    }

    /** CompletionProgress {completionRate, completionRateText, processText, isCompletion} of the user. */
    Reply progress(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject task = task(req.pathVars.get("msgId"), user);
        if (task == null) return Reply.error(Reply.NOT_FOUND, "no such read task");
        long count = pageCount(task);
        JsonObject kept = store.get("readProgress", str(task, "id") + ":" + str(user, "id"));
        long page = kept == null ? 0 : num(kept, "page", 0);
        JsonObject reply = Reply.okObject();
        reply.addProperty("completionRate", count == 0 ? 0f : Math.round(page * 1000f / count) / 10f);
        reply.addProperty("completionRateText", page + "/" + count);
        reply.addProperty("processText", "Read to page " + page);
        reply.addProperty("isCompletion", count > 0 && page >= count ? 1 : 0);
        return Reply.json(reply);
    }

    /** MessagePair {message:{parentId, type 1090, extension (the page)}}: MessageListResp {isCompletion}. */
    Reply update(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("message");
        JsonObject task = in == null ? null : task(str(in, "parentId"), user);
        if (task == null) return Reply.error(Reply.NOT_FOUND, "no such read task");
        long count = pageCount(task);
        long page = num(in, "extension", -1);
        if (page < 0 || page > count) return Reply.error(Reply.FAIL, "the page must be within the book");
        JsonObject kept = new JsonObject();
        kept.addProperty("msgId", str(task, "id"));
        kept.addProperty("userId", str(user, "id"));
        kept.addProperty("page", page);
        kept.addProperty("createTime", now());
        store.put("readProgress", str(task, "id") + ":" + str(user, "id"), kept);
        JsonObject reply = Reply.okObject();
        reply.addProperty("isCompletion", page >= count ? 1 : 0);
        return Reply.json(reply);
    }
}
