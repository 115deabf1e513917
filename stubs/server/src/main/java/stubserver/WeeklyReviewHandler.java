// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Weekly reviews of a class's students (relations of userType "4"): the review periods are the
 * weeks (Monday to Sunday) around today, and a student's reviews of a week are those in the
 * published weekly-review messages (type 1308, msgJson a rating of that week): a teacher's
 * (sender of userType "2") as the teacher review, anyone else's as the parent review.
 */
class WeeklyReviewHandler extends Area {

    private final GroupHandler groups;

    WeeklyReviewHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/queryWeeklyRattingTimes.json", this::times);
        server.route("GET", "/business/category/queryProfiles.json", this::profiles);
    }

    /** CategoryResp.Category {datas:[{name, startDate, endDate, startTime, endTime}]}: last, this and next week. */
    Reply times(Req req) {
        if (user(req) == null) return notSignedIn();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        c.add(Calendar.WEEK_OF_YEAR, -1);
        JsonArray weeks = new JsonArray();
        for (int i = 0; i < 3; i++) {
            String start = day.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 6);
            String end = day.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
            JsonObject week = new JsonObject();
            week.addProperty("id", i + 1);
            week.addProperty("name", start + " - " + end);
            week.addProperty("startDate", start);
            week.addProperty("endDate", end);
            week.addProperty("startTime", start + " 00:00:00");
            week.addProperty("endTime", end + " 23:59:59");
            weeks.add(week);
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", weeks);
        return Reply.json(reply);
    }

    /** EvaluationResp {rating{startDate, endDate, isPrivate, teacherRatingCount, parentRatingCount, profiles}}. */
    Reply profiles(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        String startDate = req.param("startDate");
        JsonArray profiles = new JsonArray();
        int teacherCount = 0;
        int parentCount = 0;
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || !"4".equals(str(r, "userType"))
                    || "d".equals(str(r, "status"))) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", num(r, "id", 0));
            p.addProperty("studentId", Long.parseLong(str(r, "userId")));
            p.addProperty("name", str(r, "name"));
            p.add("items", new JsonArray());
            for (JsonObject m : store.list("messages")) {
                if (!"1308".equals(str(m, "type")) || !str(group, "id").equals(str(m, "groupId"))
                        || str(m, "msgJson") == null) continue;
                JsonObject rating = JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
                if (startDate != null && !startDate.equals(str(rating, "startDate"))) continue;
                JsonObject sender = groups.relation(str(group, "id"), str(m, "fromUserId"));
                String key = sender != null && "2".equals(str(sender, "userType")) ? "teacherReview" : "parentReview";
                for (JsonElement e : rating.getAsJsonArray("profiles")) {
                    JsonObject sent = e.getAsJsonObject();
                    if (str(r, "userId").equals(str(sent, "studentId"))) p.addProperty(key, str(sent, "review"));
                }
            }
            if (str(p, "teacherReview") != null) teacherCount++;
            if (str(p, "parentReview") != null) parentCount++;
            profiles.add(p);
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("startDate", startDate);
        rating.addProperty("endDate", req.param("endDate"));
        rating.addProperty("isPrivate", "0");
        rating.addProperty("teacherRatingCount", teacherCount);
        rating.addProperty("parentRatingCount", parentCount);
        rating.add("profiles", profiles);
        JsonObject reply = Reply.okObject();
        reply.add("rating", rating);
        return Reply.json(reply);
    }
}
