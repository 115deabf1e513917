// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Campus card trades: the card terminals report a trade (POST /stub/trades: userId, schoolId,
 * tradeTime "yyyy-MM-dd HH:mm:ss", amount, balance, card, remark; the terminals are devices, so
 * this path stands in for them), and the app reads a user's trades, newest first, a page at a
 * time and grouped by month (GET /business/vcard/detail/user/{userId}?pageNum=N&schoolId=S).
 * A reply's pageNum is the next page while more remain, else 0.
 */
class TradeHandler extends Area {

    static final int PAGE_SIZE = 20;

    TradeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/vcard/detail/user/{userId}", this::trades);
        server.route("POST", "/stub/trades", this::addTrade);
    }

    Reply addTrade(Req req) {
        JsonObject t = req.jsonObject().deepCopy();
        String time = str(t, "tradeTime");
        if (str(t, "userId") == null || time == null || time.length() < 7 || str(t, "amount") == null) {
            return Reply.error(Reply.FAIL, "userId, tradeTime and amount are needed");
        }
        store.put("trades", String.valueOf(store.nextId()), t);
        return Reply.ok();
    }

    Reply trades(Req req) {
        if (user(req) == null) return notSignedIn();
        String userId = req.pathVars.get("userId");
        String schoolId = req.param("schoolId");
        long page = 1;
        try {
            page = Math.max(1, Long.parseLong(req.param("pageNum")));
        } catch (NumberFormatException e) {
            // no page or not a number: the first page
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject t : store.list("trades")) {
            if (userId.equals(str(t, "userId")) && (schoolId == null || str(t, "schoolId") == null
                    || schoolId.equals(str(t, "schoolId")))) {
                all.add(t);
            }
        }
        all.sort((a, b) -> str(b, "tradeTime").compareTo(str(a, "tradeTime")));
        int from = (int) Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        Map<String, JsonArray> months = new LinkedHashMap<String, JsonArray>();
        for (JsonObject t : all.subList(from, to)) {
            String month = str(t, "tradeTime").substring(0, 7);
            if (!months.containsKey(month)) months.put(month, new JsonArray());
            months.get(month).add(t);
        }
        JsonArray details = new JsonArray();
        for (Map.Entry<String, JsonArray> e : months.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("month", e.getKey());
            m.add("records", e.getValue());
            details.add(m);
        }
        JsonObject reply = Reply.okObject();
        reply.add("details", details);
        reply.addProperty("pageNum", to < all.size() ? page + 1 : 0);
        return Reply.json(reply);
    }
}
