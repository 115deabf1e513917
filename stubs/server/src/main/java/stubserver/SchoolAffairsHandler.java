// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * School affairs evaluated by a group's members: a group's scheme ("ratingSchemes", keyed by group
 * number: {ratingMethod, extension (stars for "star"), items:[{id, name, parentId}]}) and the
 * ratings given to its items, one an item and day ("affairRatings", the last rater's score).
 */
class SchoolAffairsHandler extends Area {

    private final GroupHandler groups;

    SchoolAffairsHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/rating/record/{groupNumber}", this::record);
        server.route("POST", "/business/rating/record/submit", this::submit);
    }

    private static String day(String date) {
        return date != null && date.length() >= 10 ? date.substring(0, 10)
                : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JsonObject item(JsonObject scheme, String typeId) {
        for (JsonElement e : scheme.getAsJsonArray("items")) {
            if (str(e.getAsJsonObject(), "id").equals(typeId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** RatingData {ratingRecord{ratingMethod, ratingMethodMetaData{extension}, totalScore, ratingItems}} of the day. */
    Reply record(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String number = req.pathVars.get("groupNumber");
        JsonObject group = groups.findGroup(number);
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonObject scheme = store.get("ratingSchemes", str(group, "number"));
        if (scheme == null) return Reply.error(Reply.NOT_FOUND, "no evaluation scheme for this group");
        String day = day(req.param("date"));
        JsonArray items = new JsonArray();
        float total = 0;
        for (JsonElement e : scheme.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("remark", "0");
            item.add("rule", new JsonObject());
            JsonObject rating = store.get("affairRatings", str(group, "number") + ":" + day + ":" + str(item, "id"));
            if (rating != null) {
                item.add("rating", rating);
                total += Float.parseFloat(str(rating, "score"));
            }
            items.add(item);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("extension", str(scheme, "extension"));
        JsonObject record = new JsonObject();
        record.addProperty("ratingMethod", str(scheme, "ratingMethod"));
        record.add("ratingMethodMetaData", meta);
        record.addProperty("totalScore", total);
        record.add("ratingItems", items);
        JsonObject reply = Reply.okObject();
        reply.add("ratingRecord", record);
        return Reply.json(reply);
    }

    /** RatingData {rating{groupId, method, typeId, score | isDelete "1"}}: today's rating of an item. */
    Reply submit(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("rating");
        if (in == null) return Reply.error(Reply.FAIL, "no rating given");
        JsonObject group = groups.findGroup(str(in, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonObject scheme = store.get("ratingSchemes", str(group, "number"));
        if (scheme == null || item(scheme, String.valueOf(str(in, "typeId"))) == null) {
            return Reply.error(Reply.NOT_FOUND, "no such evaluation item");
        }
        if (!str(scheme, "ratingMethod").equals(str(in, "method"))) {
            return Reply.error(Reply.FAIL, "the scheme rates by " + str(scheme, "ratingMethod"));
        }
        String key = str(group, "number") + ":" + day(null) + ":" + str(in, "typeId");
        if ("1".equals(str(in, "isDelete"))) {
            store.remove("affairRatings", key);
            return Reply.ok();
        }
        float score = in.has("score") && !in.get("score").isJsonNull() ? in.get("score").getAsFloat() : -1;
        if ("star".equals(str(scheme, "ratingMethod"))
                && (score <= 0 || score > Float.parseFloat(str(scheme, "extension")))) {
            return Reply.error(Reply.FAIL, "a score of 1 to " + str(scheme, "extension") + " stars is needed");
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("typeId", Integer.parseInt(str(in, "typeId")));
        rating.addProperty("type", str(in, "type"));
        rating.addProperty("method", str(in, "method"));
        rating.addProperty("score", score);
        rating.addProperty("userId", str(user, "id"));
        rating.addProperty("name", str(user, "name"));
        rating.addProperty("createTime", now());
        store.put("affairRatings", key, rating);
        return Reply.ok();
    }
}
