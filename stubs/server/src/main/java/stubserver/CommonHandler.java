// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The splash's lookups: the welcome covers and the open page. Both are set by the server's
 * operators, which this stand-in offers as POST /stub/covers and POST /stub/openpages (a cover or
 * open page as JSON: fileId of an uploaded file, beginTime and endTime as "yyyy-MM-dd HH:mm:ss",
 * duration or showTime in seconds, status "d" for deleted).
 */
class CommonHandler extends Area {

    CommonHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/welcome/cover/query.json", this::covers);
        // The main page checks the covers again (its cached last cover's id as coverId).
        server.route("GET", "/business/common/checkWelcomeCover.json", this::covers);
        server.route("GET", "/base/welcome/openpage/query.json", this::openPage);
        server.route("POST", "/stub/covers", req -> add(req, "covers"));
        server.route("POST", "/stub/openpages", req -> add(req, "openPages"));
    }

    private static Date parse(String s) {
        if (s == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** CoverList: every cover that is not deleted and not over yet. */
    Reply covers(Req req) {
        Date now = new Date();
        List<JsonObject> covers = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("covers")) {
            Date end = parse(str(c, "endTime"));
            if (!"d".equals(str(c, "status")) && (end == null || end.after(now))) {
                covers.add(c);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("covers", array(covers));
        return Reply.json(reply);
    }

    /** OpenPageResp: the newest open page whose window holds now, or none. */
    Reply openPage(Req req) {
        Date now = new Date();
        JsonObject current = null;
        for (JsonObject p : store.list("openPages")) {
            Date begin = parse(str(p, "beginTime"));
            Date end = parse(str(p, "endTime"));
            if (!"d".equals(str(p, "status")) && begin != null && end != null
                    && !now.before(begin) && now.before(end)) {
                current = p;
            }
        }
        JsonObject reply = Reply.okObject();
        if (current != null) {
            reply.add("openPage", current);
        }
        return Reply.json(reply);
    }

    Reply add(Req req, String table) {
        JsonObject item = req.jsonObject().deepCopy();
        if (str(item, "fileId") == null || parse(str(item, "beginTime")) == null
                || parse(str(item, "endTime")) == null) {
            return Reply.error(Reply.FAIL, "fileId, beginTime and endTime are needed");
        }
        long id = store.nextId();
        item.addProperty("id", id);
        if (str(item, "status") == null) {
            item.addProperty("status", "1");
        }
        store.put(table, String.valueOf(id), item);
        JsonObject reply = Reply.okObject();
        reply.add("item", item);
        return Reply.json(reply);
    }
}
