// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Admission notices as the school's office keeps them ("admissionNotices": id, title, content,
 * logo, background, baseData (the freshman's details shown, comma-separated keys), startTime,
 * endTime) with the freshmen admitted under each ("admissionFreshmen": noticeId, userId,
 * userName, department, specialty, studentNo, className, mobile, dorm, idCard). A notice's card
 * names its notice (categoryId); the freshman reading it gets the notice and their own record. A
 * notice published from the app (a 1354 message) is kept as one from its msgJson (title, content,
 * cover, publishTime, groupIds, schoolId); the office's freshmen of its classes (an admissionFreshmen
 * record's groupId, the class they are admitted to) are admitted under it.
 * The publish page picks a cover among the school's images ("admissionImages": schoolId, logo, type
 * (1 a cover), status) and the classes (the school's child groups of class type) it goes to: those
 * that no admission notice (a 1354 message, its msgJson's groupIds) has gone to yet are offered.
 */
class AdmissionNoticeHandler extends Area {

    private final GroupHandler groups;

    AdmissionNoticeHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/admissionnotice/detail/{noticeId}", this::detail);
        server.route("GET", "/business/admissionnotice/receiver/personal", this::personal);
        server.route("GET", "/business/admissionnotice/image/list", this::images);
        server.route("GET", "/base/group/list/administrativeClassess", this::classes);
        server.route("GET", "/business/admissionnotice/sended/groups", this::unsentClasses);
        server.route("GET", "/business/admissionnotice/list", this::notices);
    }

    static final String ADMISSION_NOTICE = "1354";

    /** schoolId, type: AdmissionListResp {code, obj: the school's images of the type}. */
    Reply images(Req req) {
        if (user(req) == null) return notSignedIn();
        String type = req.param("type");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject i : store.list("admissionImages")) {
            if (String.valueOf(req.param("schoolId")).equals(str(i, "schoolId")) && !"d".equals(str(i, "status"))
                    && (type == null || type.equals(str(i, "type")))) {
                found.add(i);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", array(found));
        return Reply.json(reply);
    }

    /** schoolId: NoticeListResponse {code, obj: the school's notices (its freshmen lists)}. */
    Reply notices(Req req) {
        if (user(req) == null) return notSignedIn();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject n : store.list("admissionNotices")) {
            if (String.valueOf(req.param("schoolId")).equals(str(n, "schoolId"))) found.add(n);
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", array(found));
        return Reply.json(reply);
    }

    /** The school's live child groups of class type ("2"), with their member counts. */
    private List<JsonObject> classesOf(String schoolId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject g : store.list("groups")) {
            if (String.valueOf(schoolId).equals(str(g, "parentId")) && "2".equals(str(g, "type"))
                    && !"d".equals(str(g, "status"))) {
                found.add(groups.groupView(g));
            }
        }
        return found;
    }

    /** schoolId, flag: GroupResp {code, groups: the school's classes}. */
    Reply classes(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("groups", array(classesOf(req.param("schoolId"))));
        return Reply.json(reply);
    }

    /** schoolId: AdmissionStringResp {code, obj: the ids of the school's classes no admission notice has gone to}. */
    Reply unsentClasses(Req req) {
        if (user(req) == null) return notSignedIn();
        List<String> sent = new ArrayList<String>();
        for (JsonObject m : store.list("messages")) {
            if (!ADMISSION_NOTICE.equals(str(m, "type")) || "d".equals(str(m, "status")) || str(m, "msgJson") == null) continue;
            JsonElement json = JsonParser.parseString(str(m, "msgJson"));
            JsonElement ids = json.isJsonObject() ? json.getAsJsonObject().get("groupIds") : null;
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) sent.add(id.getAsString());
            }
        }
        JsonArray obj = new JsonArray();
        for (JsonObject g : classesOf(req.param("schoolId"))) {
            if (!sent.contains(str(g, "id"))) obj.add(str(g, "id"));
        }
        JsonObject reply = Reply.okObject();
        reply.add("obj", obj);
        return Reply.json(reply);
    }

    /** Keeps the notice a published admission notice's msgJson holds; its id is the card's categoryId. */
    static String keep(Store store, String msgJson) {
        JsonObject notice = JsonParser.parseString(msgJson).getAsJsonObject();
        String id = String.valueOf(store.nextId());
        notice.addProperty("id", Long.parseLong(id));
        store.put("admissionNotices", id, notice);
        return id;
    }

    /** AdmissionNoticePreviewResp {code, obj: the notice}. */
    Reply detail(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject notice = store.get("admissionNotices", req.pathVars.get("noticeId"));
        if (notice == null) return Reply.error(Reply.NOT_FOUND, "no such notice");
        JsonObject reply = Reply.okObject();
        reply.add("obj", notice);
        return Reply.json(reply);
    }

    /** noticeId, userId -> AdmissionNoticePreviewResp {code, obj: the freshman admitted under it}. */
    Reply personal(Req req) {
        if (user(req) == null) return notSignedIn();
        String noticeId = req.param("noticeId");
        String userId = req.param("userId");
        JsonObject notice = noticeId == null ? null : store.get("admissionNotices", noticeId);
        JsonElement classes = notice == null ? null : notice.get("groupIds");
        for (JsonObject f : store.list("admissionFreshmen")) {
            boolean under = String.valueOf(noticeId).equals(str(f, "noticeId")) || (str(f, "groupId") != null
                    && classes != null && classes.isJsonArray() && classes.getAsJsonArray().contains(f.get("groupId")));
            if (under && String.valueOf(userId).equals(str(f, "userId"))) {
                JsonObject reply = Reply.okObject();
                reply.add("obj", f);
                return Reply.json(reply);
            }
        }
        return Reply.error(Reply.NOT_FOUND, "not admitted under this notice");
    }
}
