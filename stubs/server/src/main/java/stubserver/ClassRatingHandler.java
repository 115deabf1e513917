// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class rating: the classes of a school that are rated (groups whose parentId is the school),
 * the school's rating method (its scheme in "ratingSchemes", as SchoolAffairsHandler keeps it),
 * and a rating of one item of a class, kept in the class's record of the day ("affairRatings",
 * which /business/rating/record/{groupNumber} reads back).
 */
class ClassRatingHandler extends Area {

    private final GroupHandler groups;

    ClassRatingHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getRattingGroups.json", this::classes);
        server.route("GET", "/business/category/getRattingMetaData.json", this::method);
        server.route("POST", "/business/rating/add", this::add);
    }

    /** GroupResp {groups:[{groupId, name, campus, description}], hasAuth}: the school's classes. */
    Reply classes(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject school = groups.findGroup(req.param("groupId"));
        if (school == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray list = new JsonArray();
        for (JsonObject g : store.list("groups")) {
            if (!str(school, "id").equals(str(g, "parentId"))) continue;
            JsonObject v = groups.groupView(g);
            v.addProperty("groupId", str(g, "number"));
            if (str(g, "campus") == null) v.addProperty("campus", str(school, "name"));
            list.add(v);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", list);
        reply.addProperty("hasAuth", groups.isMember(school, user));
        return Reply.json(reply);
    }

    /** CategoryResp {methodMetaData{metaType "m_rating_method", obj (the method), extension}}. */
    Reply method(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject owner = groups.findGroup(req.param("ownerId"));
        JsonObject scheme = owner == null ? null : store.get("ratingSchemes", str(owner, "number"));
        if (scheme == null) return Reply.error(Reply.NOT_FOUND, "no rating method for this group");
        JsonObject meta = new JsonObject();
        meta.addProperty("metaType", "m_rating_method");
        meta.addProperty("obj", str(scheme, "ratingMethod"));
        meta.addProperty("extension", str(scheme, "extension"));
        JsonObject reply = Reply.okObject();
        reply.add("methodMetaData", meta);
        return Reply.json(reply);
    }

    /** RatingResp {groupRating{typeId, type, groupId, parentId, method, score | isDelete "1", ratingJson}}. */
    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject in = body == null || !body.has("groupRating") ? null : body.getAsJsonObject("groupRating");
        if (in == null) return Reply.error(Reply.FAIL, "no rating given");
        JsonObject group = groups.findGroup(str(in, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonObject scheme = store.get("ratingSchemes", str(group, "number"));
        boolean known = false;
        if (scheme != null) {
            for (JsonElement e : scheme.getAsJsonArray("items")) {
                known |= str(e.getAsJsonObject(), "id").equals(str(in, "typeId"));
            }
        }
        if (!known) return Reply.error(Reply.NOT_FOUND, "no such rating item");
        String key = str(group, "number") + ":" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                + ":" + str(in, "typeId");
        if ("1".equals(str(in, "isDelete"))) {
            store.remove("affairRatings", key);
            return Reply.ok();
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("typeId", Long.parseLong(str(in, "typeId")));
        rating.addProperty("type", str(in, "type"));
        rating.addProperty("method", str(in, "method"));
        rating.addProperty("score", in.get("score").getAsFloat());
        if (str(in, "ratingJson") != null) rating.addProperty("ratingJson", str(in, "ratingJson"));
        rating.addProperty("userId", str(user, "id"));
        rating.addProperty("name", str(user, "name"));
        rating.addProperty("createTime", now());
        store.put("affairRatings", key, rating);
        return Reply.ok();
    }
}
