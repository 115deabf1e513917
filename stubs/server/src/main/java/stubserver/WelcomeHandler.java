// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Freshmen's welcome: the dormitory selection of a publication ("dormFloors": id, publishId,
 * name; "dormRooms": id, publishId, floorId, dormName; "dormBeds": id, dormId, bedNo, price,
 * description, and userId, userName, confirmStatus once a freshman takes it), the articles a
 * publication offers ("welcomeArticles": id, publishId, name, price) with the freshmen's orders
 * ("articleOrders": publishId, userId, articleId, groupId, status "1" reserved, "2" handed out),
 * and a verifying teacher's confirmation of a scanned freshman (a message action "confirm").
 */
class WelcomeHandler extends Area {

    WelcomeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/selectdorm/publish/floors", this::floors);
        server.route("GET", "/business/selectdorm/floor/dorms", this::rooms);
        server.route("GET", "/base/dorm/beds", this::beds);
        server.route("POST", "/business/selectdorm/bed/save", this::takeBed);
        server.route("GET", "/business/selectdorm/student/detail", this::studentBed);
        server.route("GET", "/business/selectdorm/checked/{publishId}", this::checkBed);
        server.route("GET", "/business/dailyarticle/student/optional/list", this::optionalArticles);
        server.route("GET", "/business/dailyarticle/student/selected/list", this::reservedArticles);
        server.route("POST", "/business/dailyarticle/student/modify", this::reserveArticles);
        server.route("GET", "/business/dailyarticle/management/list", req -> schoolGoods(req, "dailyArticles"));
        server.route("GET", "/business/clothing/management/list", req -> schoolGoods(req, "clothings"));
        server.route("POST", "/business/message/update", this::confirmScanned);
    }

    /**
     * Keeps the bed choice a published dormitory notice's msgJson names (dormIds: the school's rooms,
     * dormitoryPlaces): its floors, its rooms and their beds (the room's own dormBeds, free); its id
     * is the card's categoryId.
     */
    static String keepDormChoice(Store store, String msgJson) {
        JsonObject form = com.google.gson.JsonParser.parseString(msgJson).getAsJsonObject();
        String publishId = String.valueOf(store.nextId());
        java.util.Map<String, String> floors = new java.util.HashMap<>();
        JsonArray dormIds = form.has("dormIds") && form.get("dormIds").isJsonArray() ? form.getAsJsonArray("dormIds") : new JsonArray();
        for (JsonObject building : store.list("dormitoryPlaces")) {
            if (!building.has("rooms")) continue;
            for (JsonElement e : building.getAsJsonArray("rooms")) {
                JsonObject place = e.getAsJsonObject();
                if (!dormIds.contains(place.get("id"))) continue;
                String floorId = floors.computeIfAbsent(str(place, "floorName"), name -> {
                    String id = String.valueOf(store.nextId());
                    JsonObject floor = new JsonObject();
                    floor.addProperty("id", id);
                    floor.addProperty("publishId", publishId);
                    floor.addProperty("name", name);
                    store.put("dormFloors", id, floor);
                    return id;
                });
                String roomId = String.valueOf(store.nextId());
                JsonObject room = new JsonObject();
                room.addProperty("id", roomId);
                room.addProperty("publishId", publishId);
                room.addProperty("floorId", floorId);
                room.addProperty("dormName", str(place, "name"));
                store.put("dormRooms", roomId, room);
                for (JsonObject b : bedsOf(store, str(place, "id"))) {
                    String bedId = String.valueOf(store.nextId());
                    JsonObject bed = b.deepCopy();
                    bed.addProperty("id", bedId);
                    bed.addProperty("dormId", roomId);
                    store.put("dormBeds", bedId, bed);
                }
            }
        }
        return publishId;
    }

    /** FloorList {obj:[{id, name, bedCount, usedCount}]}: the beds of each floor, and those taken. */
    Reply floors(Req req) {
        if (user(req) == null) return notSignedIn();
        String publishId = req.param("publishId");
        JsonArray floors = new JsonArray();
        for (JsonObject f : store.list("dormFloors")) {
            if (!same(publishId, str(f, "publishId"))) continue;
            int beds = 0, used = 0;
            for (JsonObject room : store.list("dormRooms")) {
                if (!same(str(f, "id"), str(room, "floorId"))) continue;
                for (JsonObject bed : bedsOf(str(room, "id"))) {
                    beds++;
                    if (taken(bed)) used++;
                }
            }
            JsonObject floor = new JsonObject();
            floor.addProperty("id", str(f, "id"));
            floor.addProperty("name", str(f, "name"));
            floor.addProperty("bedCount", beds);
            floor.addProperty("usedCount", used);
            floors.add(floor);
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", floors);
        return Reply.json(reply);
    }

    /** DormList {obj:[{dormId, dormName, total, used}]}: the rooms of a floor with their beds. */
    Reply rooms(Req req) {
        if (user(req) == null) return notSignedIn();
        String floorId = req.param("floorId");
        JsonArray rooms = new JsonArray();
        for (JsonObject r : store.list("dormRooms")) {
            if (!same(floorId, str(r, "floorId"))) continue;
            int total = 0, used = 0;
            for (JsonObject bed : bedsOf(str(r, "id"))) {
                total++;
                if (taken(bed)) used++;
            }
            JsonObject room = new JsonObject();
            room.addProperty("dormId", num(r, "id", 0));
            room.addProperty("dormName", str(r, "dormName"));
            room.addProperty("total", total);
            room.addProperty("used", used);
            rooms.add(room);
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", rooms);
        return Reply.json(reply);
    }

    /** BedInfo {beds:[{id, bedNo, price, description, userId, userName}]}: the beds of a room. */
    Reply beds(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("beds", array(bedsOf(req.param("dormId"))));
        return Reply.json(reply);
    }

    /**
     * A freshman takes a bed ({publishId, bedId, userId, userName}). A bed that another holds is
     * refused; a bed the freshman held before in the publication is given up.
     */
    Reply takeBed(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject bed = store.get("dormBeds", str(body, "bedId"));
        String userId = str(body, "userId");
        if (bed == null || userId == null) return Reply.error(Reply.NOT_FOUND, "no such bed");
        if (taken(bed) && !userId.equals(str(bed, "userId"))) return Reply.error(Reply.FAIL, "the bed is taken");
        JsonObject old = bedOf(str(body, "publishId"), userId);
        if (old != null && old != bed) {
            old.remove("userId");
            old.remove("userName");
            old.remove("confirmStatus");
            store.put("dormBeds", str(old, "id"), old);
        }
        bed.addProperty("userId", num(body, "userId", 0));
        bed.addProperty("userName", str(body, "userName"));
        bed.addProperty("confirmStatus", "0");
        store.put("dormBeds", str(bed, "id"), bed);
        return Reply.ok();
    }

    /** DormDetail {obj:{bedId, bedNo, dormName, floorName, confirmStatus}}: a freshman's bed. */
    Reply studentBed(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject bed = bedOf(req.param("publishId"), req.param("studentId"));
        if (bed == null) return Reply.error(Reply.NOT_FOUND, "no bed taken");
        JsonObject room = store.get("dormRooms", str(bed, "dormId"));
        JsonObject floor = room == null ? null : store.get("dormFloors", str(room, "floorId"));
        JsonObject detail = new JsonObject();
        detail.addProperty("bedId", num(bed, "id", 0));
        detail.addProperty("bedNo", num(bed, "bedNo", 0));
        detail.addProperty("userId", num(bed, "userId", 0));
        detail.addProperty("dormName", str(room, "dormName"));
        detail.addProperty("floorName", str(floor, "name"));
        detail.addProperty("confirmStatus", str(bed, "confirmStatus"));
        JsonObject reply = Reply.okObject();
        reply.add("obj", detail);
        return Reply.json(reply);
    }

    /** The signed-in freshman confirms the bed taken in the publication. */
    Reply checkBed(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject bed = bedOf(req.param("publishId"), str(user, "id"));
        if (bed == null) return Reply.error(Reply.NOT_FOUND, "no bed taken");
        bed.addProperty("confirmStatus", "1");
        store.put("dormBeds", str(bed, "id"), bed);
        return Reply.ok();
    }

    /** ArticleList / ClothingList {obj:[{id, name, price, status}]}: the school's articles
     *  ("dailyArticles") or clothing ("clothings"), each {id, schoolId, name, price}, that a
     *  reservation or clothing notice offers. */
    Reply schoolGoods(Req req, String table) {
        if (user(req) == null) return notSignedIn();
        JsonArray goods = new JsonArray();
        for (JsonObject g : store.list(table)) {
            if (same(req.param("schoolId"), str(g, "schoolId"))) goods.add(article(g, "1"));
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", goods);
        return Reply.json(reply);
    }

    /** ArticleList {obj:[{id, name, price, status}]}: the publication's articles, "1" those reserved. */
    Reply optionalArticles(Req req) {
        if (user(req) == null) return notSignedIn();
        String publishId = req.param("publishId");
        String userId = req.param("userId");
        JsonArray articles = new JsonArray();
        for (JsonObject a : store.list("welcomeArticles")) {
            if (!same(publishId, str(a, "publishId"))) continue;
            JsonObject order = orderOf(publishId, userId, str(a, "id"));
            articles.add(article(a, order == null ? "0" : str(order, "status")));
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", articles);
        return Reply.json(reply);
    }

    /** ArticleList {obj}: the articles a freshman reserved, with their order's status. */
    Reply reservedArticles(Req req) {
        if (user(req) == null) return notSignedIn();
        String publishId = req.param("publishId");
        JsonArray articles = new JsonArray();
        for (JsonObject o : store.list("articleOrders")) {
            if (!same(publishId, str(o, "publishId")) || !same(req.param("userId"), str(o, "userId"))) continue;
            JsonObject a = store.get("welcomeArticles", str(o, "articleId"));
            if (a != null) articles.add(article(a, str(o, "status")));
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", articles);
        return Reply.json(reply);
    }

    /** A freshman's orders [{publishId, userId, articleId, groupId}] replace those made before. */
    Reply reserveArticles(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement json = req.json();
        if (json == null || !json.isJsonArray() || json.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no articles");
        }
        JsonArray orders = json.getAsJsonArray();
        for (JsonElement e : orders) {
            JsonObject a = store.get("welcomeArticles", str(e.getAsJsonObject(), "articleId"));
            if (a == null || !same(str(a, "publishId"), str(e.getAsJsonObject(), "publishId"))) {
                return Reply.error(Reply.NOT_FOUND, "no such article");
            }
        }
        JsonObject first = orders.get(0).getAsJsonObject();
        for (JsonObject o : store.list("articleOrders")) {
            if (same(str(first, "publishId"), str(o, "publishId")) && same(str(first, "userId"), str(o, "userId"))) {
                store.remove("articleOrders", str(o, "id"));
            }
        }
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            JsonObject order = new JsonObject();
            String id = String.valueOf(store.nextId());
            order.addProperty("id", id);
            order.addProperty("publishId", str(o, "publishId"));
            order.addProperty("userId", str(o, "userId"));
            order.addProperty("articleId", str(o, "articleId"));
            order.addProperty("groupId", str(o, "groupId"));
            order.addProperty("status", "1");
            store.put("articleOrders", id, order);
        }
        return Reply.ok();
    }

    /**
     * A verifying teacher confirms a scanned freshman (message {id: publication, type, subType
     * "confirm", content: student id}): the freshman's reserved articles (1357) are handed out.
     * Other message updates go on to the routes after this one.
     */
    Reply confirmScanned(Req req) {
        JsonObject message = req.jsonObject().has("message") && req.jsonObject().get("message").isJsonObject()
                ? req.jsonObject().getAsJsonObject("message") : null;
        if (message == null || !"confirm".equals(str(message, "subType"))) return null;
        if (user(req) == null) return notSignedIn();
        if (!"1357".equals(str(message, "type"))) return Reply.ok();
        int handed = 0;
        for (JsonObject o : store.list("articleOrders")) {
            if (same(str(message, "id"), str(o, "publishId")) && same(str(message, "content"), str(o, "userId"))) {
                o.addProperty("status", "2");
                store.put("articleOrders", str(o, "id"), o);
                handed++;
            }
        }
        return handed == 0 ? Reply.error(Reply.NOT_FOUND, "nothing reserved") : Reply.ok();
    }

    private static JsonObject article(JsonObject a, String status) {
        JsonObject article = new JsonObject();
        article.addProperty("id", num(a, "id", 0));
        article.addProperty("name", str(a, "name"));
        article.addProperty("price", str(a, "price"));
        article.addProperty("status", status);
        return article;
    }

    private java.util.List<JsonObject> bedsOf(String dormId) {
        return bedsOf(store, dormId);
    }

    private static java.util.List<JsonObject> bedsOf(Store store, String dormId) {
        java.util.List<JsonObject> beds = new java.util.ArrayList<JsonObject>();
        for (JsonObject b : store.list("dormBeds")) {
            if (same(dormId, str(b, "dormId"))) beds.add(b);
        }
        return beds;
    }

    /** The bed a freshman holds in a publication, or null. */
    private JsonObject bedOf(String publishId, String userId) {
        return bedOf(store, publishId, userId);
    }

    static JsonObject bedOf(Store store, String publishId, String userId) {
        for (JsonObject room : store.list("dormRooms")) {
            if (!same(publishId, str(room, "publishId"))) continue;
            for (JsonObject bed : bedsOf(store, str(room, "id"))) {
                if (taken(bed) && same(userId, str(bed, "userId"))) return bed;
            }
        }
        return null;
    }

    private JsonObject orderOf(String publishId, String userId, String articleId) {
        for (JsonObject o : store.list("articleOrders")) {
            if (same(publishId, str(o, "publishId")) && same(userId, str(o, "userId"))
                    && same(articleId, str(o, "articleId"))) return o;
        }
        return null;
    }

    private static boolean taken(JsonObject bed) {
        return num(bed, "userId", 0) != 0;
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }
}
