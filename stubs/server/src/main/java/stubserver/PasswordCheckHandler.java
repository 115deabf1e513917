// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * A signed-in user's password checked again before a guarded setting is kept (the time locker):
 * the password given must be the one of the user's own account.
 */
class PasswordCheckHandler extends Area {

    PasswordCheckHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/base/aas/password/check.json", this::check);
    }

    /** Form userId, password: ok when userId is the signed-in user and the password is its account's. */
    Reply check(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        if (!str(user, "id").equals(req.param("userId"))) {
            return Reply.error(Reply.FORBIDDEN, "not this user's password");
        }
        JsonObject account = store.get("accounts", str(user, "mobile"));
        if (account == null) return Reply.error(Reply.NOT_FOUND, "no account for this user");
        if (!str(account, "password").equals(req.param("password"))) {
            return Reply.error(Reply.PASSWORD_ERROR, "the password is wrong");
        }
        return Reply.ok();
    }
}
