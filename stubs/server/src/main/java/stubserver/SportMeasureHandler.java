// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A class's sport measurement (table "determinations"): started for a group, its members measured
 * by the bands bound to them (table "bands"), its status moved on by the teacher's page.
 */
class SportMeasureHandler extends Area {

    SportMeasureHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/sportmeasure/init.json", this::init);
        server.route("GET", "/business/sportmeasure/getDetail.json", this::detail);
        server.route("POST", "/business/sportmeasure/modifyStatus.json", this::modifyStatus);
        server.route("POST", "/business/sportmeasure/deleteSportMeasure.json", this::delete);
        server.route("GET", "/business/sportmeasure/getCardList.json", this::cards);
    }

    /** DeterminationResp {code, determination:{id, groupId, key, title, status, queryInterval, readyCount, determinationUsers}}. */
    private Reply reply(JsonObject d) {
        JsonObject out = d.deepCopy();
        JsonArray users = new JsonArray();
        int ready = 0;
        for (JsonObject r : store.list("relations")) {
            if (!str(d, "groupId").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            JsonObject u = new JsonObject();
            u.addProperty("determinationId", str(d, "id"));
            u.addProperty("userId", str(r, "userId"));
            u.addProperty("name", str(r, "name"));
            boolean banded = band(str(r, "userId")) != null;
            u.addProperty("status", banded ? "1" : "0");
            if (banded) ready++;
            users.add(u);
        }
        out.add("determinationUsers", users);
        out.addProperty("readyCount", ready);
        JsonObject reply = Reply.okObject();
        reply.add("determination", out);
        return Reply.json(reply);
    }

    private JsonObject band(String userId) {
        for (JsonObject b : store.list("bands")) {
            if (userId.equals(str(b, "userId"))) return b;
        }
        return null;
    }

    /** id (a kept measurement) or name (the group): the group's open measurement, else a new one. */
    Reply init(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject d = req.param("id") != null ? store.get("determinations", req.param("id")) : null;
        if (d != null) return reply(d);
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(req.param("name"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        for (JsonObject x : store.list("determinations")) {
            if (str(group, "id").equals(str(x, "groupId")) && !"4".equals(str(x, "status"))) return reply(x);
        }
        d = new JsonObject();
        String id = String.valueOf(store.nextId());
        d.addProperty("id", id);
        d.addProperty("groupId", str(group, "id"));
        d.addProperty("key", id);
        d.addProperty("title", str(group, "name"));
        d.addProperty("status", "1");
        d.addProperty("queryInterval", 5);
        d.addProperty("createTime", now());
        store.put("determinations", id, d);
        return reply(d);
    }

    Reply detail(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject d = store.get("determinations", req.param("id"));
        if (d == null) return Reply.error(Reply.NOT_FOUND, "no such measurement");
        return reply(d);
    }

    /** DeterminationResp {determination:{id, status, duration}}: the new status (and duration) kept. */
    Reply modifyStatus(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("determination");
        JsonObject d = in == null ? null : store.get("determinations", str(in, "id"));
        if (d == null) return Reply.error(Reply.NOT_FOUND, "no such measurement");
        if (str(in, "status") == null) return Reply.error(Reply.FAIL, "a status is needed");
        d.addProperty("status", str(in, "status"));
        if ("2".equals(str(in, "status"))) d.addProperty("startTime", now());
        if ("3".equals(str(in, "status"))) {
            d.addProperty("endTime", now());
            if (str(in, "duration") != null) d.addProperty("duration", num(in, "duration", 0));
        }
        store.put("determinations", str(d, "id"), d);
        return reply(d);
    }

    /** DeterminationResp {determination:{id}}: an unpublished measurement is ended (status 4). */
    Reply delete(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("determination");
        JsonObject d = in == null ? null : store.get("determinations", str(in, "id"));
        if (d == null) return Reply.error(Reply.NOT_FOUND, "no such measurement");
        d.addProperty("status", "4");
        store.put("determinations", str(d, "id"), d);
        return Reply.ok();
    }

    /** uid (the group): CardList {code, cards:[{userId, userName, sex, macAddress}]}: its members' bands. */
    Reply cards(Req req) {
        if (user(req) == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(req.param("uid"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray cards = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            JsonObject b = band(str(r, "userId"));
            if (b == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("userId", str(r, "userId"));
            c.addProperty("userName", str(r, "name"));
            c.addProperty("sex", 1);
            c.addProperty("macAddress", str(b, "macAddress"));
            cards.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.add("cards", cards);
        return Reply.json(reply);
    }
}
