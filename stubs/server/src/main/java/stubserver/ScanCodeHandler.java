// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * Codes a screen shows for signing in from the phone: a screen's code (table "screenCodes", keyed
 * by the code) is first scanned, then confirmed, by the signed-in user.
 */
class ScanCodeHandler extends Area {

    ScanCodeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/terminal/screen/login", this::screenLogin);
        server.route("POST", "/base/aas/qrcode/login.json", this::qrcodeLogin);
    }

    /** ScreenResp {code, qrcode}: confirm=false marks the code scanned, true signs the screen in. */
    Reply screenLogin(Req req) {
        return signIn(req, Boolean.parseBoolean(req.param("confirm")));
    }

    /** BaseResp2: a platform's code has no scanned step; the request signs it in. */
    Reply qrcodeLogin(Req req) {
        return signIn(req, true);
    }

    private Reply signIn(Req req, boolean confirm) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String code = req.param("code");
        JsonObject screenCode = code == null ? null : store.get("screenCodes", code);
        if (screenCode == null) return Reply.error(Reply.NOT_FOUND, "no such code");
        String by = str(screenCode, "userId");
        if ("2".equals(str(screenCode, "status")) && !str(user, "id").equals(by)) {
            return Reply.error(Reply.EXISTS, "code already used");
        }
        screenCode.addProperty("userId", str(user, "id"));
        screenCode.addProperty("status", confirm ? "2" : "1");
        screenCode.addProperty(confirm ? "loginTime" : "scanTime", now());
        store.put("screenCodes", code, screenCode);
        JsonObject reply = Reply.okObject();
        reply.addProperty("qrcode", code);
        return Reply.json(reply);
    }
}
