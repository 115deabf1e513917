// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The canteen's cook books and food orders (CookBookServer). A cook book belongs to a message of
 * a group (table "cookbooks" by msgId: the menus, each with its foods, as the canteen enters them
 * with POST /business/cookbook/add). Orders are kept per user and food (table "foodOrders"); a
 * food's rest count and a user's ordered count are computed from them, and an order over the
 * rest or over the per-person limit is refused.
 */
class CookBookHandler extends Area {
    private final GroupHandler groups;

    CookBookHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/cookbook/add", this::add);
        server.route("POST", "/business/cookbook/order", this::order);
        server.route("GET", "/business/cookbook/foods/{categoryId}", this::foods);
        server.route("GET", "/business/cookbook/{msgId}", this::cookbook);
    }

    /**
     * The canteen's side: {msgId, cookbooks:[{name, weekDate, foods:[{name, value, description,
     * totalCount (-1 unlimited), limitPerPerson (-1 unlimited)}]}]} for a message of a group the
     * sender is in.
     */
    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject message = store.get("messages", str(in, "msgId"));
        if (message == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!groups.isMember(groups.findGroup(str(message, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonElement books = in.get("cookbooks");
        if (books == null || !books.isJsonArray() || books.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no cook book given");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement b : books.getAsJsonArray()) {
            JsonObject book = b.getAsJsonObject().deepCopy();
            book.addProperty("id", store.nextId());
            JsonArray foods = book.has("foods") ? book.getAsJsonArray("foods") : new JsonArray();
            for (JsonElement f : foods) {
                JsonObject food = f.getAsJsonObject();
                food.addProperty("id", store.nextId());
                food.addProperty("categoryId", book.get("id").getAsLong());
            }
            kept.add(book);
        }
        JsonObject record = new JsonObject();
        record.addProperty("msgId", str(message, "id"));
        record.addProperty("groupId", str(message, "groupId"));
        record.add("cookbooks", kept);
        store.put("cookbooks", str(message, "id"), record);
        JsonObject reply = Reply.okObject();
        reply.add("cookbooks", kept);
        return Reply.json(reply);
    }

    /** CookbookResp {bookable, cookbooks:[{id, name, weekDate, count}]}: the menus of a message. */
    Reply cookbook(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject record = store.get("cookbooks", req.pathVars.get("msgId"));
        if (record == null) return Reply.error(Reply.NOT_FOUND, "no cook book for this message");
        JsonArray books = new JsonArray();
        for (JsonElement b : record.getAsJsonArray("cookbooks")) {
            JsonObject book = b.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.add("id", book.get("id"));
            v.addProperty("name", str(book, "name"));
            v.addProperty("weekDate", str(book, "weekDate"));
            long count = 0;
            for (JsonElement f : book.getAsJsonArray("foods")) {
                count += ordered(str(f.getAsJsonObject(), "id"), str(user, "id"));
            }
            v.addProperty("count", count);
            books.add(v);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("bookable", 1);
        reply.add("cookbooks", books);
        return Reply.json(reply);
    }

    /**
     * CategoryResp {bookFlag, categories:[Category {id, type "32", name, value, description,
     * count (ordered by the user), remark (CookbookLimit JSON)}]}: the foods of one menu.
     */
    Reply foods(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject book = findBook(req.pathVars.get("categoryId"));
        if (book == null) return Reply.error(Reply.NOT_FOUND, "no such menu");
        JsonArray categories = new JsonArray();
        for (JsonElement f : book.getAsJsonArray("foods")) {
            JsonObject food = f.getAsJsonObject();
            long total = num(food, "totalCount", -1);
            long limit = num(food, "limitPerPerson", -1);
            JsonObject remark = new JsonObject();
            remark.addProperty("totalCount", total);
            remark.addProperty("limitPerPerson", limit);
            remark.addProperty("payCount", ordered(str(food, "id"), null));
            remark.addProperty("restCount", total == -1 ? -1 : total - ordered(str(food, "id"), null));
            JsonObject c = new JsonObject();
            c.add("id", food.get("id"));
            c.addProperty("type", "32");
            c.addProperty("name", str(food, "name"));
            c.addProperty("value", str(food, "value"));
            c.addProperty("description", str(food, "description"));
            c.addProperty("count", ordered(str(food, "id"), str(user, "id")));
            c.addProperty("remark", remark.toString());
            categories.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("bookFlag", 1);
        reply.add("categories", categories);
        return Reply.json(reply);
    }

    /**
     * FoodOrderReq {schoolId, userId, orders:[{foodId, count}]}: count is the user's whole count of
     * that food, replacing an earlier one.
     */
    Reply order(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        String forUser = str(in, "userId") != null ? str(in, "userId") : str(user, "id");
        JsonElement orders = in.get("orders");
        if (orders == null || !orders.isJsonArray() || orders.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no food ordered");
        }
        Map<String, Long> counts = new HashMap<String, Long>();
        for (JsonElement o : orders.getAsJsonArray()) {
            JsonObject order = o.getAsJsonObject();
            String foodId = str(order, "foodId");
            JsonObject food = findFood(foodId);
            if (food == null) return Reply.error(Reply.NOT_FOUND, "no such food");
            long count = num(order, "count", 0);
            long limit = num(food, "limitPerPerson", -1);
            long total = num(food, "totalCount", -1);
            long others = ordered(foodId, null) - ordered(foodId, forUser);
            if (count < 0 || (limit != -1 && count > limit)) {
                return Reply.error(Reply.FAIL, str(food, "name") + ": at most " + limit + " a person");
            }
            if (total != -1 && others + count > total) {
                return Reply.error(Reply.FAIL, str(food, "name") + ": only " + (total - others) + " left");
            }
            counts.put(foodId, count);
        }
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            JsonObject kept = new JsonObject();
            kept.addProperty("foodId", e.getKey());
            kept.addProperty("userId", forUser);
            kept.addProperty("count", e.getValue());
            kept.addProperty("orderedBy", str(user, "id"));
            kept.addProperty("modifyTime", now());
            store.put("foodOrders", e.getKey() + "_" + forUser, kept);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("msg", "Your meal is ordered.");
        return Reply.json(reply);
    }

    /** How many of a food are ordered, by one user or (userId null) by all. */
    private long ordered(String foodId, String userId) {
        long n = 0;
        for (JsonObject o : store.list("foodOrders")) {
            if (foodId.equals(str(o, "foodId")) && (userId == null || userId.equals(str(o, "userId")))) {
                n += num(o, "count", 0);
            }
        }
        return n;
    }

    private JsonObject findBook(String id) {
        for (JsonObject record : store.list("cookbooks")) {
            for (JsonElement b : record.getAsJsonArray("cookbooks")) {
                if (id != null && id.equals(str(b.getAsJsonObject(), "id"))) return b.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findFood(String id) {
        for (JsonObject record : store.list("cookbooks")) {
            for (JsonElement b : record.getAsJsonArray("cookbooks")) {
                for (JsonElement f : b.getAsJsonObject().getAsJsonArray("foods")) {
                    if (id != null && id.equals(str(f.getAsJsonObject(), "id"))) return f.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
