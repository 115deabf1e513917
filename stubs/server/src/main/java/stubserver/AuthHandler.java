// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts: SMS codes (a plain stand-in: the code is printed on the console and kept for
 * tests, see {@link StubServer#lastSmsCode}), register, login, OAuth-style token and refresh,
 * and the current user's info.
 */
class AuthHandler extends Area {

    static final long SMS_CODE_LIFETIME = 10 * 60 * 1000L;
    static final int ACCESS_TOKEN_SECONDS = 7200;
    private final SecureRandom random = new SecureRandom();

    AuthHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/base/aas/verifycode/send.json", this::sendCode);
        server.route("GET", "/base/aas/verifycode/send.json", this::sendCode);
        server.route("POST", "/base/aas/verifycode/check.json", this::checkCode);
        server.route("POST", "/base/aas/register.json", this::registerAccount);
        server.route("POST", "/base/aas/auth.json", this::login);
        server.route("POST", "/auth/oauth/token", this::token);
        server.route("POST", "/oauth/token", this::token);
        server.route("GET", "/base/user/query/self.json", this::self);
        server.route("GET", "/base/user/query/{userId}.json", this::userInfo);
        server.route("POST", "/base/user/update.json", this::updateUser);
        server.route("GET", "/base/user/notice/tip.json", this::noticeTip);
        // The SMS stand-in's outbox, for a person or a test: GET /stub/sms?mobile=N
        server.route("GET", "/stub/sms", this::outbox);
    }

    private static String mobile(Req req) {
        String m = req.param("mobile", "mobileNum", "phone", "account", "accountName", "loginName", "username");
        return m == null ? null : m.trim();
    }

    private static String verifyCode(Req req) {
        return req.param("verifyCode", "code", "smsCode", "verify_code");
    }

    private JsonObject account(String mobile) {
        return mobile == null ? null : store.get("accounts", mobile);
    }

    Reply sendCode(Req req) {
        String mobile = mobile(req);
        if (mobile == null || !mobile.matches("\\d{5,20}")) {
            return Reply.error(Reply.FAIL, "a mobile number is needed");
        }
        String type = req.param("type", "codeType");
        boolean exists = account(mobile) != null;
        if ("register".equals(type) && exists) {
            return Reply.error(Reply.EXISTS, "this number already has an account");
        }
        if (("login".equals(type) || "reset".equals(type)) && !exists) {
            return Reply.error(Reply.NOT_FOUND, "no account with this number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        sms.addProperty("code", code);
        sms.addProperty("time", System.currentTimeMillis());
        store.put("sms", mobile, sms);
        System.out.println("[stub-sms] to " + mobile + ": verify code " + code);
        return Reply.ok();
    }

    /** True when the code matches the last one sent to the number and is still fresh. */
    private boolean codeMatches(String mobile, String code) {
        JsonObject sms = mobile == null ? null : store.get("sms", mobile);
        return sms != null && code != null && code.trim().equals(str(sms, "code"))
                && System.currentTimeMillis() - num(sms, "time", 0) <= SMS_CODE_LIFETIME;
    }

    Reply checkCode(Req req) {
        return codeMatches(mobile(req), verifyCode(req)) ? Reply.ok()
                : Reply.error(Reply.BAD_VERIFY_CODE, "wrong or expired verify code");
    }

    Reply registerAccount(Req req) {
        String mobile = mobile(req);
        String password = req.param("password", "pwd", "newPassword");
        if (mobile == null || password == null || password.isEmpty()) {
            return Reply.error(Reply.FAIL, "mobile number and password are needed");
        }
        if (account(mobile) != null) {
            return Reply.error(Reply.EXISTS, "this number already has an account");
        }
        if (!codeMatches(mobile, verifyCode(req))) {
            return Reply.error(Reply.BAD_VERIFY_CODE, "wrong or expired verify code");
        }
        store.remove("sms", mobile);
        String userId = String.valueOf(store.nextId());
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        String name = req.param("name", "userName", "nickName");
        user.addProperty("name", name != null ? name : mobile);
        user.addProperty("mobile", mobile);
        user.addProperty("createTime", now());
        store.put("users", userId, user);
        JsonObject account = new JsonObject();
        account.addProperty("id", store.nextId());
        account.addProperty("userid", userId);
        account.addProperty("account", mobile);
        account.addProperty("password", password);
        account.addProperty("type", "m");
        account.addProperty("status", "0");
        account.addProperty("createtime", now());
        store.put("accounts", mobile, account);
        JsonObject reply = Reply.okObject();
        reply.addProperty("userId", userId);
        return Reply.json(reply);
    }

    Reply login(Req req) {
        JsonObject user = null;
        String bearer = req.header("Authorization");
        if (bearer != null && bearer.regionMatches(true, 0, "Bearer ", 0, 7)) {
            JsonObject access = store.get("accessTokens", bearer.substring(7).trim());
            if (access == null || num(access, "expires", 0) < System.currentTimeMillis()) {
                return Reply.error(Reply.TOKEN_INVALID, "access token not valid");
            }
            user = store.get("users", str(access, "userId"));
        } else {
            String mobile = mobile(req);
            JsonObject account = account(mobile);
            String password = req.param("password", "pwd");
            String code = verifyCode(req);
            if (account == null) {
                return Reply.error(Reply.PASSWORD_ERROR, "wrong account name or password");
            }
            if (password != null) {
                if (!password.equals(str(account, "password"))) {
                    return Reply.error(Reply.PASSWORD_ERROR, "wrong account name or password");
                }
            } else if (codeMatches(mobile, code)) {
                store.remove("sms", mobile);
            } else {
                return Reply.error(Reply.BAD_VERIFY_CODE, "wrong or expired verify code");
            }
            user = store.get("users", str(account, "userid"));
        }
        if (user == null) {
            return Reply.error(Reply.PASSWORD_ERROR, "wrong account name or password");
        }
        return Reply.json(loginReply(req, user));
    }

    /** A LoginResp: a new session token, the user, and where the app finds each server. */
    JsonObject loginReply(Req req, JsonObject user) {
        String userId = str(user, "id");
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("userId", userId);
        session.addProperty("createTime", now());
        store.put("sessions", token, session);

        String self = req.selfUrl();
        JsonObject data = new JsonObject();
        data.addProperty("id", userId);
        data.addProperty("tokenId", token);
        data.addProperty("accountType", 0);
        data.addProperty("accountStatus", "0");
        data.add("businessServer", serverInfo(self));
        data.add("fileServer", serverInfo(self + FileHandler.BASE));
        if (server.getMqttUri() != null) {
            data.add("channelServer", serverInfo(server.getMqttUri()));
            data.add("painterServer", serverInfo(server.getMqttUri()));
        }
        data.add("userInfo", userView(user));
        JsonObject reply = Reply.okObject();
        reply.add("userData", data);
        JsonObject account = store.get("accounts", str(user, "mobile"));
        if (account != null) {
            JsonObject a = account.deepCopy();
            a.remove("password");
            reply.add("account", a);
        }
        JsonArray regions = regionInfos(str(user, "mobile"), data);
        if (regions.size() > 0) {
            reply.add("regionInfos", regions);
        }
        return reply;
    }

    /**
     * The regions (kept as {id, name, accounts: [mobile]}) that hold the account, each as a RegionInfo
     * {id, name, config}: this one machine serves every region, so each config is the user's server set.
     */
    private JsonArray regionInfos(String mobile, JsonObject userData) {
        JsonArray infos = new JsonArray();
        for (JsonObject r : store.list("regions")) {
            JsonArray accounts = r.getAsJsonArray("accounts");
            if (mobile == null || accounts == null || !accounts.contains(new com.google.gson.JsonPrimitive(mobile))) {
                continue;
            }
            JsonObject config = new JsonObject();
            for (String s : new String[]{"businessServer", "fileServer", "channelServer", "painterServer"}) {
                if (userData.has(s)) {
                    config.add(s, userData.get(s));
                }
            }
            JsonObject info = new JsonObject();
            info.add("id", r.get("id"));
            info.add("name", r.get("name"));
            info.add("config", config);
            infos.add(info);
        }
        return infos;
    }

    private static JsonObject serverInfo(String uri) {
        JsonObject s = new JsonObject();
        s.addProperty("uri", uri);
        s.addProperty("status", "1");
        return s;
    }

    /** The user as the app reads it, with types computed from the user's group relations and its state. */
    JsonObject userView(JsonObject user) {
        JsonObject u = user.deepCopy();
        Set<String> types = new LinkedHashSet<String>();
        for (JsonObject r : store.list("relations")) {
            if (str(user, "id").equals(str(r, "userId")) && !"d".equals(str(r, "status"))
                    && str(r, "userType") != null) {
                types.add(str(r, "userType"));
            }
        }
        JsonArray t = new JsonArray();
        for (String type : types) {
            t.add(type);
        }
        u.add("types", t);
        if (!u.has("userState")) {
            // A user who has set no state has an empty one (no state, no times): the settings
            // row and the state page read it.
            u.add("userState", new JsonObject());
        }
        return u;
    }

    /** OAuth-style token: grant_type password or refresh_token. */
    Reply token(Req req) {
        String grant = req.param("grant_type", "grantType");
        JsonObject user;
        if ("refresh_token".equals(grant)) {
            String refresh = req.param("refresh_token", "refreshToken");
            JsonObject r = refresh == null ? null : store.get("refreshTokens", refresh);
            if (r == null) {
                return tokenError(Reply.TOKEN_INVALID, "refresh token not valid");
            }
            store.remove("refreshTokens", refresh);
            store.remove("accessTokens", str(r, "accessToken"));
            user = store.get("users", str(r, "userId"));
        } else {
            JsonObject account = account(mobile(req));
            String password = req.param("password", "pwd");
            if (account == null || password == null || !password.equals(str(account, "password"))) {
                return tokenError(Reply.PASSWORD_ERROR, "wrong account name or password");
            }
            user = store.get("users", str(account, "userid"));
        }
        if (user == null) {
            return tokenError(Reply.TOKEN_INVALID, "no such user");
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        JsonObject a = new JsonObject();
        a.addProperty("userId", str(user, "id"));
        a.addProperty("expires", System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000L);
        store.put("accessTokens", access, a);
        JsonObject r = new JsonObject();
        r.addProperty("userId", str(user, "id"));
        r.addProperty("accessToken", access);
        store.put("refreshTokens", refresh, r);
        JsonObject reply = Reply.okObject();
        reply.addProperty("access_token", access);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", ACCESS_TOKEN_SECONDS);
        reply.addProperty("user_id", Long.parseLong(str(user, "id")));
        reply.addProperty("user_name", str(user, "name"));
        reply.addProperty("currentTime", System.currentTimeMillis());
        return Reply.json(reply);
    }

    private static Reply tokenError(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", text);
        o.addProperty("error", String.valueOf(code));
        o.addProperty("error_description", text);
        return Reply.json(o);
    }

    Reply self(Req req) {
        JsonObject user = user(req);
        if (user == null) {
            return notSignedIn();
        }
        JsonObject view = userView(user);
        // The groups where the user teaches (userType "2"): the me page's mistake book is a teacher's then.
        com.google.gson.JsonArray teachers = new com.google.gson.JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (str(user, "id").equals(str(r, "userId")) && "2".equals(str(r, "userType")) && !"d".equals(str(r, "status"))) {
                teachers.add(r);
            }
        }
        view.add("teachers", teachers);
        JsonObject reply = Reply.okObject();
        reply.add("user", view);
        return Reply.json(reply);
    }

    /** The notice tip asked for a student's message list: kept as sent (noticeTipTime) on the user. */
    Reply noticeTip(Req req) {
        JsonObject user = user(req);
        if (user == null) {
            return notSignedIn();
        }
        user.addProperty("noticeTipTime", now());
        store.put("users", str(user, "id"), user);
        return Reply.json(Reply.okObject());
    }

    Reply userInfo(Req req) {
        if (user(req) == null) {
            return notSignedIn();
        }
        JsonObject other = store.get("users", req.pathVars.get("userId"));
        if (other == null) {
            return Reply.error(Reply.NOT_FOUND, "no such user");
        }
        JsonObject view = userView(other);
        view.add("schools", new AppUsersHandler(server).withSchools(other).get("schools"));
        view.add("cards", new UserBaseInfoHandler(server).cardsOf(other, null));
        JsonObject reply = Reply.okObject();
        reply.add("user", view);
        return Reply.json(reply);
    }

    /** The profile fields a user's form may change. */
    private static final String[] PROFILE = {"name", "nickname", "sex", "birthDay", "height", "weight", "avatar", "idcard",
            "national", "studentCode", "isStay"};

    /**
     * UserInfoWrapper {user:{id or userId (none: the signed-in user), profile fields}}: the fields sent
     * replace the kept ones.
     */
    Reply updateUser(Req req) {
        JsonObject me = user(req);
        if (me == null) {
            return notSignedIn();
        }
        JsonObject in = req.jsonObject().getAsJsonObject("user");
        if (in == null) {
            return Reply.error(Reply.FAIL, "no user");
        }
        String id = str(in, "id") != null ? str(in, "id") : str(in, "userId");
        JsonObject target = id != null ? store.get("users", id) : me;
        if (target == null) {
            return Reply.error(Reply.NOT_FOUND, "no such user");
        }
        // A new mobile number: the user's own, free, and confirmed by the code sent to it.
        String mobile = str(in, "mobile");
        if (mobile != null && !mobile.equals(str(target, "mobile"))) {
            if (!str(target, "id").equals(str(me, "id"))) return Reply.error(Reply.FORBIDDEN, "only your own number can be changed");
            if (account(mobile) != null) return Reply.error(Reply.EXISTS, "this number already has an account");
            if (!codeMatches(mobile, str(in, "validateCode"))) {
                return Reply.error(Reply.BAD_VERIFY_CODE, "wrong or expired verify code");
            }
            JsonObject account = account(str(target, "mobile"));
            if (account != null) {
                store.remove("accounts", str(target, "mobile"));
                account.addProperty("account", mobile);
                store.put("accounts", mobile, account);
            }
            target.addProperty("mobile", mobile);
        }
        for (String field : PROFILE) {
            if (in.has(field) && !in.get(field).isJsonNull()) {
                target.add(field, in.get(field));
            }
        }
        if (str(in, "userJson") != null) {
            // The archive (userJson): each part sent replaces the kept one.
            JsonObject archive = str(target, "userJson") != null
                    ? com.google.gson.JsonParser.parseString(str(target, "userJson")).getAsJsonObject() : new JsonObject();
            JsonObject sent = com.google.gson.JsonParser.parseString(str(in, "userJson")).getAsJsonObject();
            for (String k : sent.keySet()) {
                archive.add(k, sent.get(k));
            }
            target.addProperty("userJson", archive.toString());
        }
        if (in.has("userState") && in.get("userState").isJsonObject()) {
            // UserState {state, duration (minutes)}: kept as StateInterval {state, beginTime, endTime}.
            JsonObject sent = in.getAsJsonObject("userState");
            JsonObject state = new JsonObject();
            state.addProperty("state", str(sent, "state"));
            state.addProperty("beginTime", now());
            state.addProperty("endTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    .format(new java.util.Date(System.currentTimeMillis() + num(sent, "duration", 0) * 60_000L)));
            target.add("userState", state);
        }
        target.addProperty("modifyTime", now());
        store.put("users", str(target, "id"), target);
        return Reply.ok();
    }

    Reply outbox(Req req) {
        String mobile = req.param("mobile");
        String code = mobile == null ? null : store.lastSmsCode(mobile);
        if (code == null) {
            return Reply.error(Reply.NOT_FOUND, "no code sent to this number");
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("mobile", mobile);
        reply.addProperty("verifyCode", code);
        return Reply.json(reply);
    }
}
