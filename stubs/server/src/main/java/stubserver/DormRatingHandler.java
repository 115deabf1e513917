// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Dormitory rating (DormRatingServer). The places a dormitory group rates are kept in table
 * "dormRatingPlaces" ({id, groupNumber, groupId, name, floorName, floorNum, description}), the
 * items they are rated on in "dormRatingItems" ({id, groupNumber, name, parentId, parentName,
 * rule}); each saved rating of a place on an item is kept in "dormRatings" under
 * "placeId:typeId" with the rater, and a delete removes it.
 */
class DormRatingHandler extends Area {

    DormRatingHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/dormrating/getRatingPlaces.json", this::places);
        server.route("GET", "/business/dormrating/getItemsFromPlace.json", this::itemsFromPlace);
        server.route("POST", "/business/dormrating/saveRating.json", this::save);
        server.route("GET", "/business/dormrating/getRatingItems.json", this::items);
        server.route("GET", "/business/dormrating/getPlacesFromItem.json", this::placesFromItem);
    }

    /** DormRatingData {sets:{ratingItems:[the group's items]}, hasAuth}. */
    Reply items(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupNumber = req.query.get("groupNumber");
        JsonArray items = new JsonArray();
        for (JsonObject i : store.list("dormRatingItems")) {
            if (str(i, "groupNumber") != null && str(i, "groupNumber").equals(groupNumber)) items.add(i);
        }
        JsonObject sets = new JsonObject();
        sets.add("ratingItems", items);
        JsonObject reply = Reply.okObject();
        reply.add("sets", sets);
        reply.addProperty("hasAuth", true);
        return Reply.json(reply);
    }

    /**
     * DormRatingData {dormitoryRatingStatistics:[{placeId, name, groupId, dormitoryRating}]}: each
     * place of the group with its rating on the item that "date" names (the project page sends its
     * item's id there).
     */
    Reply placesFromItem(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupNumber = req.query.get("groupNumber");
        String itemId = req.query.get("date");
        JsonArray rows = new JsonArray();
        for (JsonObject p : store.list("dormRatingPlaces")) {
            if (str(p, "groupNumber") == null || !str(p, "groupNumber").equals(groupNumber)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("placeId", str(p, "id"));
            row.addProperty("name", str(p, "name"));
            row.addProperty("groupId", str(p, "groupId"));
            JsonObject rating = store.get("dormRatings", str(p, "id") + ":" + itemId);
            if (rating != null) row.add("dormitoryRating", rating);
            rows.add(row);
        }
        JsonObject reply = Reply.okObject();
        reply.add("dormitoryRatingStatistics", rows);
        return Reply.json(reply);
    }

    /** DormRatingData {places:[Place], hasAuth}. */
    Reply places(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupNumber = req.query.get("groupNumber");
        JsonArray places = new JsonArray();
        for (JsonObject p : store.list("dormRatingPlaces")) {
            if (str(p, "groupNumber") != null && str(p, "groupNumber").equals(groupNumber)) places.add(p);
        }
        JsonObject reply = Reply.okObject();
        reply.add("places", places);
        reply.addProperty("hasAuth", true);
        return Reply.json(reply);
    }

    /** DormRatingData {ratingRecord:{ratingItems:[RatingItem + dormitoryRating], totalScore}}. */
    Reply itemsFromPlace(Req req) {
        if (user(req) == null) return notSignedIn();
        String placeId = req.query.get("placeId");
        JsonObject place = placeId == null ? null : store.get("dormRatingPlaces", placeId);
        if (place == null) return Reply.error(0, "no such place");
        JsonArray items = new JsonArray();
        double total = 0;
        for (JsonObject i : store.list("dormRatingItems")) {
            if (!str(place, "groupNumber").equals(str(i, "groupNumber"))) continue;
            JsonObject item = i.deepCopy();
            JsonObject rating = store.get("dormRatings", placeId + ":" + str(i, "id"));
            if (rating != null) {
                item.add("dormitoryRating", rating);
                total += Double.parseDouble(str(rating, "score"));
            }
            items.add(item);
        }
        JsonObject record = new JsonObject();
        record.add("ratingItems", items);
        record.addProperty("totalScore", String.valueOf(total));
        JsonObject reply = Reply.okObject();
        reply.add("ratingRecord", record);
        return Reply.json(reply);
    }

    /** Keeps DormRatingData.dormitoryRating {typeId, type, groupId, placeId, method, score, ratingJson, isDelete}. */
    Reply save(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject rating = body == null || !body.has("dormitoryRating") ? null : body.getAsJsonObject("dormitoryRating");
        if (rating == null || str(rating, "placeId") == null || str(rating, "typeId") == null) {
            return Reply.error(0, "no rating");
        }
        String key = str(rating, "placeId") + ":" + str(rating, "typeId");
        if ("1".equals(str(rating, "isDelete"))) {
            store.remove("dormRatings", key);
        } else {
            JsonObject kept = rating.deepCopy();
            kept.addProperty("userId", str(user, "id"));
            kept.addProperty("name", str(user, "name"));
            kept.addProperty("createTime", now());
            store.put("dormRatings", key, kept);
        }
        return Reply.ok();
    }
}
