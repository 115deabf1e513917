package cn.soldalix.groups.logic;

import android.content.ContentValues;
import android.content.Context;


import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.TokenResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The signed-in session: logging in (by password through a token, or by SMS code), keeping the
 * session in the LoginAccount table and in {@link UserInfo}, restoring it at start, and the
 * verify-code and account requests of the sign-in screens.
 */
public class UserManager extends BaseManager {

    // Request ids, as the sign-in screens switch on them.
    public static final int REQUEST_DEVICE_CODE = 0;
    public static final int REQUEST_REGISTER = 1;
    public static final int REQUEST_LOGIN = 2;
    public static final int REQUEST_CHECK_VERIFY_CODE = 3;
    public static final int REQUEST_CHECK_ACCOUNT = 9;
    public static final int REQUEST_UPDATE_USER = 6;
    public static final int REQUEST_UPDATE_MEMBER = 10;
    public static final int REQUEST_MYSELF = 11;
    public static final int REQUEST_SMS_CODE = 32;
    public static final int REQUEST_CODE_LOGIN = 33;
    public static final int REQUEST_TOKEN = 36;
    public static final int REQUEST_REGION_LOGIN = 37;
    public static final int REQUEST_VERIFY_CODE = 38;
    public static final int REQUEST_SEND_CODE = 49;
    public static final int REQUEST_CONFIRM_CODE = 50;

    /** autoLogin value of the account that is signed in at start. */
    private static final int AUTO_LOGIN = 2;

    private final UserServer server;

    public UserManager(Context context) {
        super(context);
        server = createServer(UserServer.class);
    }

    // ---- session ---------------------------------------------------------------------------

    /** Restores the signed-in session when the app starts. */
    public static void init(Context context) {
        restoreLoginInfo(context);
    }

    /**
     * Loads the auto-login account into {@link UserInfo}. Returns false when nobody is signed in.
     */
    public static boolean restoreLoginInfo(Context context) {
        ContentQueries.LoginAccount account = ContentQueries.LoginAccount.queryAutoLogin(context);
        if (account == null || StringUtils.isEmpty(account.getToken())) {
            return false;
        }
        UserInfo user = UserInfo.getInstance();
        user.setUserId(account.getUserId());
        user.setToken(account.getToken());
        user.setLoginAccountName(account.getAccountName());
        user.setBusinessServerUriBase(account.getBsv());
        user.setFileServerUriBase(account.getFsv());
        user.setMqttServerUri(account.getCsv());
        user.setPainterServerUri(account.getPasv());
        user.setColor(account.getColor());
        user.setFontColor(account.getFColor());
        user.setPressColor(account.getPColor());
        user.setTipColor(account.getTColor());
        ContentQueries.UserProfile profile = ContentQueries.UserProfile.findByUserId(context, String.valueOf(account.getUserId()));
        if (profile != null) {
            user.setName(profile.getName());
        }
        if (!StringUtils.isEmpty(account.getBsv())) {
            ApiUrls.setBaseUrl(account.getBsv());
        }
        return true;
    }

    /** Forgets the session kept in memory. */
    public static void clearCacheLoginInfo() {
        UserInfo user = UserInfo.getInstance();
        user.setUserId(null);
        user.setToken(null);
        user.setLoginAccountName(null);
    }

    /** Ends auto-login for every stored account, so the next start shows the login page. */
    public static void clearUser(Context context) {
        ContentValues values = new ContentValues();
        values.put("autoLogin", 0);
        values.putNull("token");
        ContentQueries.updateContent(context, ContentUris2.LoginAccountContract.CONTENT_URI, values,
                "autoLogin=?", new String[]{String.valueOf(AUTO_LOGIN)});
    }

    public static void logout(Context context) {
        clearUser(context);
        context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        clearCacheLoginInfo();
    }

    /**
     * Keeps a successful login: the account row becomes the auto-login account and UserInfo holds
     * the user, the token and the servers of the reply.
     */
    public void saveLoginInfo2(LoginResp resp, String accountName) {
        if (resp == null || StringUtils.isEmpty(resp.getUserId())) {
            return;
        }
        Context context = getContext();
        clearUser(context);
        ContentQueries.LoginAccount account = new ContentQueries.LoginAccount();
        account.setAccountName(accountName);
        account.setUserId(resp.getUserId());
        account.setToken(resp.getTokenId());
        account.setAutoLogin(AUTO_LOGIN);
        account.setLastLoginTime(System.currentTimeMillis());
        if (resp.getBusinessServer() != null) {
            account.setBsv(resp.getBusinessServer().getUri());
        }
        if (resp.getFileServer() != null) {
            account.setFsv(resp.getFileServer().getUri());
        }
        if (resp.getChannelServer() != null) {
            account.setCsv(resp.getChannelServer().getUri());
        }
        if (resp.getPainterServer() != null) {
            account.setPasv(resp.getPainterServer().getUri());
        }
        if (resp.getAppSkin() != null) {
            account.setColor(resp.getAppSkin().getColor());
            account.setFColor(resp.getAppSkin().getFontColor());
            account.setPColor(resp.getAppSkin().getPressColor());
            account.setTColor(resp.getAppSkin().getTipColor());
        }
        ContentQueries.deleteContent(context, ContentUris2.LoginAccountContract.CONTENT_URI,
                "userId=?", new String[]{resp.getUserId()});
        ContentValues values = new ContentValues();
        account.putValues(values);
        ContentQueries.insertContent(context, ContentUris2.LoginAccountContract.CONTENT_URI, values);
        // The user's own profile, which screens look up by the user id (its name and number).
        LoginResp.UserInfo self = resp.getUserInfo();
        if (self != null) {
            ContentValues profile = new ContentValues();
            profile.put("userId", resp.getUserId());
            profile.put("name", self.getName());
            profile.put("mobile", self.getMobile());
            ContentQueries.deleteContent(context, ContentUris2.UserTable.CONTENT_URI,
                    "userId=?", new String[]{resp.getUserId()});
            ContentQueries.insertContent(context, ContentUris2.UserTable.CONTENT_URI, profile);
        }
        updateUserInfo(resp, accountName);
    }

    /** Puts the user, token and servers of a login reply into {@link UserInfo}. */
    public void updateUserInfo(LoginResp resp, String accountName) {
        if (resp == null) {
            return;
        }
        UserInfo user = UserInfo.getInstance();
        user.setUserId(resp.getUserId());
        user.setToken(resp.getTokenId());
        user.setLoginAccountName(accountName);
        // The user's own name, as the pages read it (a notice's signature row, the sender of a local copy).
        if (resp.getUserInfo() != null) {
            user.setName(resp.getUserInfo().getName());
        }
        if (resp.getBusinessServer() != null) {
            user.setBusinessServerUriBase(resp.getBusinessServer().getUri());
        }
        if (resp.getFileServer() != null) {
            user.setFileServerUriBase(resp.getFileServer().getUri());
        }
        if (resp.getChannelServer() != null) {
            user.setMqttServerUri(resp.getChannelServer().getUri());
        }
        if (resp.getPainterServer() != null) {
            user.setPainterServerUri(resp.getPainterServer().getUri());
        }
    }

    /**
     * Saves a login reply with code 1 before the screen sees it, so the screen finds the user
     * signed in.
     */
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        Request request = response.getRequestInfo();
        if (request == null) {
            return;
        }
        int id = request.getRequestId();
        Object data = response.getData();
        if (id == REQUEST_TOKEN && data instanceof TokenResp) {
            saveToken(getContext(), (TokenResp) data);
            return;
        }
        // 22 and 26 sign in with a WeChat or QQ account, 23 and 27 bind one to an account and sign in.
        if ((id == REQUEST_LOGIN || id == REQUEST_CODE_LOGIN || id == REQUEST_REGION_LOGIN
                || id == 22 || id == 23 || id == 26 || id == 27)
                && data instanceof LoginResp && ((LoginResp) data).getCode() == 1) {
            LoginData loginData = request.getData() instanceof LoginData ? (LoginData) request.getData() : null;
            saveLoginInfo2((LoginResp) data, loginData != null ? loginData.getAccountName() : null);
        }
    }

    // ---- auth server token ------------------------------------------------------------------

    private static final String TOKEN_PREFS = "auth_token";

    /** Keeps the access and refresh tokens of a token reply and when the access token expires. */
    static void saveToken(Context context, TokenResp resp) {
        if (StringUtils.isEmpty(resp.getAccessToken()) || !StringUtils.isEmpty(resp.getErrorDescription())) {
            return;
        }
        long expiresIn = resp.getExpiresIn() != null ? resp.getExpiresIn() * 1000L : 0L;
        context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).edit()
                .putString("access", resp.getAccessToken())
                .putString("refresh", resp.getRefreshToken())
                .putLong("expiresAt", expiresIn > 0 ? System.currentTimeMillis() + expiresIn : 0L)
                .apply();
    }

    /** When the kept access token expires (ms since 1970), or 0 when there is none to refresh. */
    public static long getTokenExpiryTime(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
        return StringUtils.isEmpty(sp.getString("refresh", null)) ? 0L : sp.getLong("expiresAt", 0L);
    }

    /**
     * Trades the kept refresh token for a new token (request 36); a refused refresh forgets the
     * tokens.
     */
    public void refreshToken(final Response.ResponseListener listener) {
        final Context context = getContext();
        String refresh = context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).getString("refresh", null);
        if (StringUtils.isEmpty(refresh)) {
            return;
        }
        enqueueRequest(server.refresh(ApiUrls.getAuthBaseUrl() + "oauth/token", "refresh_token", refresh),
                REQUEST_TOKEN, null, response -> {
                    Object data = response.getData();
                    if (!(data instanceof TokenResp) || StringUtils.isEmpty(((TokenResp) data).getAccessToken())) {
                        context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
                    }
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                });
    }

    // ---- sign-in requests ------------------------------------------------------------------

    /**
     * Password login, first step: asks the auth server for a token (request 36); the login screen
     * then signs in with it through {@link #loginWithRegion}.
     */
    public void login2(String accountName, String password, long ts, boolean remember, Response.ResponseListener listener) {
        LoginData data = new LoginData(accountName, password, "PWD");
        enqueueRequest(server.token(ApiUrls.getAuthBaseUrl() + "oauth/token", "password", accountName, password),
                REQUEST_TOKEN, data, listener);
    }

    /**
     * Signs in with a token of the auth server ({@code authorization} is "Bearer ACCESS").
     */
    public void loginWithRegion(String accountName, String password, long ts, boolean remember, String userId,
                                String authorization, int requestId, Response.ResponseListener listener) {
        LoginData data = new LoginData(accountName, password, "PWD");
        data.userId = userId;
        enqueueRequest(server.loginWithToken(authorization, accountName), requestId, data, listener);
    }

    /** Direct password login (request 2). */
    public void login(String accountName, String password, int type, boolean remember, Response.ResponseListener listener) {
        enqueueRequest(server.login(accountName, password), REQUEST_LOGIN, new LoginData(accountName, password, "PWD"), listener);
    }

    /** Login by mobile number and SMS code (request 33). */
    public void requestVerifyCodeLogin(String mobile, String verifyCode, Response.ResponseListener listener) {
        enqueueRequest(server.loginWithCode(mobile, verifyCode), REQUEST_CODE_LOGIN,
                new LoginData(mobile, null, "SMS"), listener);
    }

    public void register(String mobile, String verifyCode, String password, String name, Response.ResponseListener listener) {
        ModifyUserData data = new ModifyUserData();
        data.mobile = mobile;
        data.password = password;
        enqueueRequest(server.register(mobile, verifyCode, password, name), REQUEST_REGISTER, data, listener);
    }

    /** Sends a login code by SMS (request 32). */
    public void requestPhoneSmsCode(String mobile, Response.ResponseListener listener) {
        enqueueRequest(server.sendCode(mobile, "login"), REQUEST_SMS_CODE, null, listener);
    }

    /** Sends a login code by SMS for this device (request 0); {@code counter} tells taps apart. */
    public void requestVerifyCodeByDevice(String mobile, int counter, Response.ResponseListener listener) {
        enqueueRequest(server.sendCode(mobile, "login"), REQUEST_DEVICE_CODE, new GetVerifyCodeData(mobile, counter), listener);
    }

    /** Sends a code to the new number of a mobile change (request 38). */
    public void requestVerifyCode(String mobile, int counter, Response.ResponseListener listener) {
        enqueueRequest(server.sendCode(mobile, "modify"), REQUEST_VERIFY_CODE, new GetVerifyCodeData(mobile, counter), listener);
    }

    /** Sends a code to register a new account (request 9). */
    public void requestCheckAccount(String mobile, int counter, Response.ResponseListener listener) {
        enqueueRequest(server.sendCode(mobile, "register"), REQUEST_CHECK_ACCOUNT, new GetVerifyCodeData(mobile, counter), listener);
    }

    /** Sends a code to confirm the user's own mobile number (request 49). */
    public void sendVerifyCode(String mobile, Response.ResponseListener listener) {
        enqueueRequest(server.sendCode(mobile, "confirm"), REQUEST_SEND_CODE, null, listener);
    }

    /** Checks a code sent by {@link #sendVerifyCode} (request 50). */
    public void checkVerifyCode(String mobile, String verifyCode, Response.ResponseListener listener) {
        enqueueRequest(server.checkCode(mobile, verifyCode), REQUEST_CONFIRM_CODE,
                new CheckVerifyCodeData(mobile, verifyCode), listener);
    }

    /** Checks a registration code (request 3). */
    public void requestCheckVerifyCode(String mobile, String verifyCode, Response.ResponseListener listener) {
        enqueueRequest(server.checkCode(mobile, verifyCode), REQUEST_CHECK_VERIFY_CODE,
                new CheckVerifyCodeData(mobile, verifyCode), listener);
    }

    /** The signed-in user's own profile (request 11). */
    public void requestMyselfInfo(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.self(), REQUEST_MYSELF, userId, listener);
    }

    /** Saves changes to a user's profile (request 10, as the profile forms read it); the reply is a BaseResponse. */
    public void requestRegisterWithString(UserInfoWrapper wrapper, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.updateUser(wrapper), REQUEST_UPDATE_MEMBER, userId, listener);
    }

    /** Saves changes to the profile of a member by id (request 10, as EditIdCard reads it). */
    public void requestRegisterWithData(UserInfoWrapper wrapper, String userId, Response.ResponseListener listener) {
        requestRegisterWithString(wrapper, userId, listener);
    }

    /** Saves changes to the user's own profile, kept beside it in {@code info} (request 6, as the settings and mobile pages read it). */
    public void requestRegisterWithData(UserInfoWrapper wrapper, Object info, Response.ResponseListener listener) {
        enqueueRequest(server.updateUser(wrapper), REQUEST_UPDATE_USER, info, listener);
    }

    // ---- more requests the screens call ------------------------------------------------------

    /** Logs in with a WeChat login code (request 22); a reply with code 1 is a login. */
    public void requestWxLogin(String code, Response.ResponseListener listener) {
        enqueueRequest(server.wxLogin(code), 22, code, listener);
    }

    /** Logs in with a QQ account (request 26). */
    public void requestQqLogin(String openId, String accessToken, Response.ResponseListener listener) {
        enqueueRequest(server.qqLogin(openId, accessToken), 26, openId, listener);
    }

    /** Binds a WeChat account to an account given by name and password (request 23). */
    public void bindWx(String accountName, String password, String openId, Response.ResponseListener listener) {
        enqueueRequest(server.bindWx(accountName, password, openId), 23, new LoginData(accountName, password, "wx"),
                listener);
    }

    /** Binds a WeChat account to the signed-in user (request 29). */
    public void bindWxWithToken(String code, Response.ResponseListener listener) {
        enqueueRequest(server.bindWxWithToken(code), 29, code, listener);
    }

    /** Binds a QQ account to the signed-in user (request 30). */
    public void bindQqWithToken(String accessToken, String openId, Response.ResponseListener listener) {
        enqueueRequest(server.bindQqWithToken(accessToken, openId), 30, openId, listener);
    }

    /** The signed-in user's bound third-party accounts (request 24). */
    public void requestWxInfo(Response.ResponseListener listener) {
        enqueueRequest(server.thirdPartyInfo(), 24, null, listener);
    }

    /** Unbinds a QQ account (request 28). */
    public void requestUnbindQq(String openId, Response.ResponseListener listener) {
        enqueueRequest(server.unbind("qq", openId), 28, openId, listener);
    }

    /** Unbinds a WeChat account (request 25). */
    public void requestUnbindWx(String unionId, Response.ResponseListener listener) {
        enqueueRequest(server.unbind("wx", unionId), 25, unionId, listener);
    }

    /** Logs in the web page whose QR code was scanned (request 39). */
    public void requestQrcodeLogin(String code, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.qrcodeLogin(code), 39, userId, listener);
    }

    /** Changes a password (request 5); {@code token} is the code of a reset, or null. */
    public void changePassword(String accountName, String oldPassword, String newPassword, String token,
                               Response.ResponseListener listener) {
        enqueueRequest(server.changePassword(accountName, oldPassword, newPassword, token), 5, accountName, listener);
    }

    /** Sets a new password with a verify code (request 7). */
    public void resetPassword(cn.soldalix.groups.logic.transport.data.PasswordReset reset, String verifyCode,
                              String studentNo, Response.ResponseListener listener) {
        enqueueRequest(server.resetPassword(reset, verifyCode, studentNo), 7, null, listener);
    }

    public void resetPassword(cn.soldalix.groups.logic.transport.data.ResetPasswordReq req,
                              Response.ResponseListener listener) {
        enqueueRequest(server.resetPassword(req), 7, null, listener);
    }

    /** Checks the signed-in user's password (request 45), as the time lock asks. */
    public void checkPassword(String userId, String password, Response.ResponseListener listener) throws java.io.UnsupportedEncodingException {
        enqueueRequest(server.checkPassword(userId, password), 45, userId, listener);
    }

    /** Checks a number with the picture code shown with it (request 44). */
    public void checkAccountByPhone2(String mobile, long ts, String picCode, Response.ResponseListener listener) {
        enqueueRequest(server.checkAccount(mobile, picCode, ts), 44, new CheckVerifyCodeData(mobile, picCode), listener);
    }

    /** Sends an SMS code once the picture code is right (request 14). */
    public void requestPicVerifyCode(String mobile, String picCode, long ts, Response.ResponseListener listener) {
        enqueueRequest(server.sendCodeWithPicture(mobile, picCode, ts), 14, new CheckVerifyCodeData(mobile, picCode),
                listener);
    }

    /** Saves a profile under the caller's request id. */
    public void registerWithRequestId(int requestId, UserInfoWrapper wrapper, UserInfo2 info,
                                      Response.ResponseListener listener) {
        enqueueRequest(server.updateUser(wrapper), requestId, info, listener);
    }

    /** A user's base info (request 11). */
    public void queryUserBaseInfo(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.userInfo(userId), REQUEST_MYSELF, userId, listener);
    }

    /** A user's base info for the profile form (request 20). */
    public void requestUserData(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.userInfo(userId), 20, userId, listener);
    }

    /** A user's parents and children (request 16). */
    public void requestParentAndChilds(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.parentAndChildren(userId), 16, userId, listener);
    }

    /** The user's children (request 53): UserListResp2 {users [{id}]}. */
    public void requestAllChild(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.allChildren(userId), 53, userId, listener);
    }

    /** The hardware apps the user may open (request 19). */
    public void requestHardwareAppEntrance(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.hardwareEntrance(userId), 19, userId, listener);
    }

    /** A member's info as seen from an archive (request 12, as the record page reads it). */
    public void requestUserInfo(String userId, String contactId, String archiveId, Response.ResponseListener listener) {
        enqueueRequest(server.userDetail(contactId), 12, archiveId, listener);
    }

    /** The notice tip of the message list (request 15). */
    public void requestNoticeTip(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.noticeTip(), 15, userId, listener);
    }

    /** Binds a QQ account to an account given by name and password (request 27). */
    public void bindQq(String accountName, String password, String openId, String accessToken,
                       Response.ResponseListener listener) {
        enqueueRequest(server.bindQq(accountName, password, openId, accessToken), 27,
                new LoginData(accountName, password, "qq"), listener);
    }

    /** Logs in with name and password after a binding. */
    public void loginWithPassword(String accountName, String password, boolean remember,
                                  Response.ResponseListener listener) {
        login2(accountName, password, 0L, remember, listener);
    }

    // ---- the user's own settings -------------------------------------------------------------

    /** The sign-in radius in metres kept for the user (200 until the school sets one). */
    public static int getSignRange(Context context, String userId) {
        return UserPreferences.getPreferences(context, userId).getInt("sign_range", 200);
    }

    public static int getSignInRange(Context context, String userId) {
        return getSignRange(context, userId);
    }

    public static int getSignDistance(Context context, String userId) {
        return getSignRange(context, userId);
    }

    public static int getSignMapArea(Context context, String userId) {
        return getSignRange(context, userId);
    }

    /** The user's notify setting (0 until set). */
    public static int readIntSetting(Context context, String userId) {
        return UserPreferences.getPreferences(context, userId).getInt("use_notify", 0);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Cache key of a user's profile as seen by another user. */
    public static String getUserInfoCacheKey(String ownerId, String userId, String groupId) {
        return StringUtils.isEmpty(groupId)
                ? String.format("user_info_%s_%s", ownerId, userId)
                : String.format("user_info_%s_%s_%s", ownerId, userId, groupId);
    }

    /** Splits a comma-separated list; null or empty text gives an empty array. */
    public static String[] splitSeparated(String text) {
        if (StringUtils.isEmpty(text)) {
            return new String[0];
        }
        return text.split(",");
    }

    /** What a login request carries. */
    public static class LoginData {
        private final String accountName;
        private final String password;
        private final String loginType;
        private String userId;
        private String name;
        private String avatar;
        private String userType;

        public LoginData(String accountName, String password, String loginType) {
            this.accountName = accountName;
            this.password = password;
            this.loginType = loginType;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getPassword() {
            return password;
        }

        public String getLoginType() {
            return loginType;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserType() {
            return userType;
        }
    }

    /** What a verify-code request carries; the counter tells the taps of a button apart. */
    public static class GetVerifyCodeData {
        private final String mobile;
        private final int counter;

        public GetVerifyCodeData(String mobile, int counter) {
            this.mobile = mobile;
            this.counter = counter;
        }

        public int getCounter() {
            return counter;
        }
    }

    /** A mobile number and the code typed for it. */
    public static class CheckVerifyCodeData extends BaseResp2 {
        private String mobileNum;
        private String verifyCode;
        public CheckVerifyCodeData relation;
        /** In a relation: the groups of the account, its user id and its student number. */
        public cn.soldalix.groups.logic.transport.data.GroupResp groupMap;
        public Long userId;
        public String studentNo;

        public CheckVerifyCodeData(String mobileNum, String verifyCode) {
            this.mobileNum = mobileNum;
            this.verifyCode = verifyCode;
        }

        public String getMobileNum() {
            return mobileNum;
        }

        public String getVerifyCode() {
            return verifyCode;
        }
    }

    /** The account that a registration creates. */
    public static class ModifyUserData {
        public String mobile;
        public String password;

        public String getMobileNum() {
            return mobile;
        }

        public String getPassword() {
            return password;
        }
    }

    /** The auth and user paths of the server. */
    interface UserServer {
        @FormUrlEncoded
        @POST
        Call<TokenResp> token(@Url String url, @Field("grant_type") String grantType,
                              @Field("username") String username, @Field("password") String password);

        @FormUrlEncoded
        @POST
        Call<TokenResp> refresh(@Url String url, @Field("grant_type") String grantType,
                                @Field("refresh_token") String refreshToken);

        @FormUrlEncoded
        @POST("/base/aas/auth.json")
        Call<LoginResp> login(@Field("accountName") String accountName, @Field("password") String password);

        @FormUrlEncoded
        @POST("/base/aas/auth.json")
        Call<LoginResp> loginWithToken(@Header("Authorization") String authorization, @Field("accountName") String accountName);

        @FormUrlEncoded
        @POST("/base/aas/auth.json")
        Call<LoginResp> loginWithCode(@Field("mobile") String mobile, @Field("verifyCode") String verifyCode);

        @FormUrlEncoded
        @POST("/base/aas/register.json")
        Call<cn.soldalix.groups.logic.transport.data.BaseResponse> register(@Field("mobile") String mobile, @Field("verifyCode") String verifyCode,
                                 @Field("password") String password, @Field("name") String name);

        @FormUrlEncoded
        @POST("/base/aas/verifycode/send.json")
        Call<BaseResp2> sendCode(@Field("mobile") String mobile, @Field("type") String type);

        @FormUrlEncoded
        @POST("/base/aas/verifycode/check.json")
        Call<cn.soldalix.groups.logic.transport.data.BaseResponse> checkCode(@Field("mobile") String mobile, @Field("verifyCode") String verifyCode);

        @retrofit2.http.POST("/base/user/update.json")
        Call<cn.soldalix.groups.logic.transport.data.BaseResponse> updateUser(@retrofit2.http.Body UserInfoWrapper wrapper);

        @GET("/base/user/query/self.json")
        Call<UserBaseInfoResp> self();

        @FormUrlEncoded
        @POST("/base/aas/wx/login.json")
        Call<LoginResp> wxLogin(@Field("code") String code);

        @FormUrlEncoded
        @POST("/base/aas/qq/login.json")
        Call<LoginResp> qqLogin(@Field("openId") String openId, @Field("accessToken") String accessToken);

        @FormUrlEncoded
        @POST("/base/aas/wx/bind.json")
        Call<LoginResp> bindWx(@Field("accountName") String accountName, @Field("password") String password,
                               @Field("openId") String openId);

        @FormUrlEncoded
        @POST("/base/user/wx/bind.json")
        Call<LoginResp> bindWxWithToken(@Field("code") String code);

        @FormUrlEncoded
        @POST("/base/user/qq/bind.json")
        Call<LoginResp> bindQqWithToken(@Field("accessToken") String accessToken, @Field("openId") String openId);

        @GET("/base/user/thirdparty/query.json")
        Call<LoginResp> thirdPartyInfo();

        @FormUrlEncoded
        @POST("/base/user/thirdparty/unbind.json")
        Call<cn.soldalix.groups.logic.transport.data.BaseResponse> unbind(@Field("type") String type,
                                                                         @Field("openId") String openId);

        @FormUrlEncoded
        @POST("/base/aas/qrcode/login.json")
        Call<BaseResp2> qrcodeLogin(@Field("code") String code);

        @FormUrlEncoded
        @POST("/base/aas/password/change.json")
        Call<BaseResp2> changePassword(@Field("accountName") String accountName, @Field("oldPassword") String oldPassword,
                                       @Field("newPassword") String newPassword, @Field("token") String token);

        @POST("/base/aas/password/reset.json")
        Call<BaseResp2> resetPassword(@retrofit2.http.Body cn.soldalix.groups.logic.transport.data.PasswordReset reset,
                                      @retrofit2.http.Query("verifyCode") String verifyCode,
                                      @retrofit2.http.Query("studentNo") String studentNo);

        @POST("/base/aas/password/reset.json")
        Call<BaseResp2> resetPassword(@retrofit2.http.Body cn.soldalix.groups.logic.transport.data.ResetPasswordReq req);

        @FormUrlEncoded
        @POST("/base/aas/password/check.json")
        Call<cn.soldalix.groups.logic.transport.data.BaseResponse> checkPassword(@Field("userId") String userId, @Field("password") String password);

        @FormUrlEncoded
        @POST("/base/aas/account/check.json")
        Call<TokenResp> checkAccount(@Field("mobile") String mobile, @Field("picCode") String picCode,
                                     @Field("ts") long ts);

        @FormUrlEncoded
        @POST("/base/aas/verifycode/send.json")
        Call<cn.soldalix.groups.logic.transport.data.BaseResponse> sendCodeWithPicture(@Field("mobile") String mobile,
                                                                                      @Field("picCode") String picCode,
                                                                                      @Field("ts") long ts);

        @GET("/base/user/query/{userId}.json")
        Call<UserBaseInfoResp> userInfo(@retrofit2.http.Path("userId") String userId);

        @GET("/base/user/query/{userId}.json")
        Call<cn.soldalix.groups.logic.transport.data.UserInfoResp> userDetail(@retrofit2.http.Path("userId") String userId);

        @GET("/base/user/query/relatives/{userId}.json")
        Call<UserBaseInfoResp> parentAndChildren(@retrofit2.http.Path("userId") String userId);

        @GET("/base/user/query/children/{userId}.json")
        Call<cn.soldalix.groups.logic.transport.data.UserListResp2> allChildren(@retrofit2.http.Path("userId") String userId);

        @GET("/base/user/query/hardware/{userId}.json")
        Call<UserBaseInfoResp> hardwareEntrance(@retrofit2.http.Path("userId") String userId);

        @GET("/base/user/notice/tip.json")
        Call<BaseResp2> noticeTip();

        @FormUrlEncoded
        @POST("/base/aas/qq/bind.json")
        Call<LoginResp> bindQq(@Field("accountName") String accountName, @Field("password") String password,
                               @Field("openId") String openId, @Field("accessToken") String accessToken);
    }
}
