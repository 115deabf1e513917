// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * Admission notices as the school's office keeps them ("admissionNotices": id, title, content,
 * logo, background, baseData (the freshman's details shown, comma-separated keys), startTime,
 * endTime) with the freshmen admitted under each ("admissionFreshmen": noticeId, userId,
 * userName, department, specialty, studentNo, className, mobile, dorm, idCard). A notice's card
 * names its notice (categoryId); the freshman reading it gets the notice and their own record.
 */
class AdmissionNoticeHandler extends Area {

    AdmissionNoticeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/admissionnotice/detail/{noticeId}", this::detail);
        server.route("GET", "/business/admissionnotice/receiver/personal", this::personal);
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
        for (JsonObject f : store.list("admissionFreshmen")) {
            if (String.valueOf(noticeId).equals(str(f, "noticeId")) && String.valueOf(userId).equals(str(f, "userId"))) {
                JsonObject reply = Reply.okObject();
                reply.add("obj", f);
                return Reply.json(reply);
            }
        }
        return Reply.error(Reply.NOT_FOUND, "not admitted under this notice");
    }
}
