// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * Passwords: a signed-in user (or an account with its initial-password token) changes the
 * password of the account, given the old one.
 */
class PasswordHandler extends Area {

    PasswordHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/base/aas/password/change.json", this::change);
    }

    /** Form accountName, oldPassword, newPassword, token (token only for an initial password). */
    Reply change(Req req) {
        JsonObject user = user(req);
        String token = req.param("token");
        if (user == null && token != null) {
            JsonObject session = store.get("sessions", token);
            user = session == null ? null : store.get("users", str(session, "userId"));
        }
        if (user == null) return notSignedIn();
        JsonObject account = store.get("accounts", str(user, "mobile"));
        String newPassword = req.param("newPassword");
        if (account == null) return Reply.error(Reply.NOT_FOUND, "no account for this user");
        if (newPassword == null || newPassword.isEmpty()) return Reply.error(Reply.FAIL, "a new password is needed");
        if (!str(account, "password").equals(req.param("oldPassword"))) {
            return Reply.error(Reply.PASSWORD_ERROR, "the old password is wrong");
        }
        account.addProperty("password", newPassword);
        store.put("accounts", str(user, "mobile"), account);
        return Reply.ok();
    }
}
