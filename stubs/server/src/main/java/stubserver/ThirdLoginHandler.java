// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * Signing in with a WeChat account. The WeChat client (stand-in {@link WeChatClient}) gives the
 * app a login code and keeps whose it is in "wxCodes", as WeChat's own server would; a code is
 * used once. An account bound to the WeChat user ("wxBindings", keyed by openId) is signed in;
 * otherwise the reply is code 18 with the WeChat user, and the app binds an account by its name
 * and password, the bind answering like a login. The settings page reads the signed-in user's
 * bound accounts (no QQ account is ever bound here: the QQ sign-in stand-in answers an error).
 */
class ThirdLoginHandler extends Area {

    static final int NOT_BOUND = 18;

    private final AuthHandler auth;

    ThirdLoginHandler(StubServer server) {
        super(server);
        auth = new AuthHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/base/aas/wx/login.json", this::wxLogin);
        server.route("POST", "/base/aas/wx/bind.json", this::bindWx);
        server.route("GET", "/base/user/thirdparty/query.json", this::bound);
    }

    /** LoginResp {code, weixinUserInfo: the WeChat user bound to the signed-in user, if any}. */
    Reply bound(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        for (JsonObject binding : store.list("wxBindings")) {
            if (str(user, "id").equals(str(binding, "userId"))) {
                reply.add("weixinUserInfo", store.get("wxUsers", str(binding, "openId")));
            }
        }
        return Reply.json(reply);
    }

    /** LoginResp: a login of the bound account, or code 18 with weixinUserInfo. */
    Reply wxLogin(Req req) {
        String code = req.param("code");
        JsonObject wxUser = code == null ? null : store.get("wxCodes", code);
        if (wxUser == null) return Reply.error(Reply.FAIL, "login code not valid");
        store.remove("wxCodes", code);
        JsonObject binding = store.get("wxBindings", str(wxUser, "openId"));
        JsonObject user = binding == null ? null : store.get("users", str(binding, "userId"));
        if (user != null) {
            return Reply.json(auth.loginReply(req, user));
        }
        store.put("wxUsers", str(wxUser, "openId"), wxUser);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", NOT_BOUND);
        reply.addProperty("msg", "this WeChat account is bound to no account");
        reply.add("weixinUserInfo", wxUser);
        return Reply.json(reply);
    }

    /** Binds the WeChat user of openId (one who tried to sign in) to the account given. */
    Reply bindWx(Req req) {
        JsonObject wxUser = store.get("wxUsers", req.param("openId"));
        if (wxUser == null) return Reply.error(Reply.NOT_FOUND, "no such WeChat user");
        JsonObject account = store.get("accounts", req.param("accountName"));
        if (account == null || !String.valueOf(req.param("password")).equals(str(account, "password"))) {
            return Reply.error(Reply.PASSWORD_ERROR, "wrong account name or password");
        }
        JsonObject user = store.get("users", str(account, "userid"));
        if (user == null) return Reply.error(Reply.PASSWORD_ERROR, "wrong account name or password");
        JsonObject binding = new JsonObject();
        binding.addProperty("openId", str(wxUser, "openId"));
        binding.addProperty("unionId", str(wxUser, "unionId"));
        binding.addProperty("userId", str(user, "id"));
        binding.addProperty("bindTime", now());
        store.put("wxBindings", str(wxUser, "openId"), binding);
        JsonObject reply = auth.loginReply(req, user);
        reply.add("weixinUserInfo", wxUser);
        return Reply.json(reply);
    }
}
