/*
 * Carries the result of a login: the signed-in user's data, app skin colours, account and region
 * lists, and the qqUserInfo and weixinUserInfo holders, on top of whatever BaseResponse holds.
 * Most user-level getters go through getUserData(), which returns userData or, when that is null,
 * adopts aasInfo into it, so callers see one object whichever of the two fields was filled. Those
 * getters return null when no user data exists, except getTokenId, which returns an empty string,
 * and getAccountType, which needs user data present. The nested classes are value holders for the
 * parts of that payload.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * 登录响应
 */
public class LoginResp extends BaseResponse {
    /** 当前用户的所有数据 */
    protected UserData aasInfo;
    /** 应用皮肤 */
    protected AppSkin appSkin;

    /** 主要用户数据 */
    protected UserData userData;

    public void setRegionInfos(List<TokenResp.RegionInfo> regionInfos) {
        this.regionInfos = regionInfos;
    }

    /**
     * Null when neither userData nor aasInfo is set; otherwise the status of whichever object
     * getUserData() returns.
     */
    public String getAccountStatus() {
        return getUserData() != null ? getUserData().getAccountStatus() : null;
    }

    /**
     * Unlike its sibling getters this has no null guard: with neither userData nor aasInfo set,
     * getUserData() returns null and the call throws NullPointerException, so call it only once
     * user data is known to exist.
     */
    public int getAccountType() {
        return getUserData().getAccountType();
    }

    public AppSkin getAppSkin() {
        return appSkin;
    }
    /**
     * Each server lookup goes through getUserData(), so it reads from aasInfo when userData is
     * absent, and gives null when both are absent or when that server entry itself is null.
     */
    public ServerInfo getBusinessServer() { return getUserData() != null ? getUserData().getBusinessServer() : null;}
    public ServerInfo getChannelServer() { return getUserData() != null ? getUserData().getChannelServer() : null;}
    public ServerInfo getFileServer() { return getUserData() != null ? getUserData().getFileServer() : null;}
    public List<MetaData> getMetaDatas(){ return getUserData() != null ? getUserData().getMetaDatas() : null;}
    public List<OnLineServer> getOnlineServices(){ return getUserData() != null ? getUserData().getOnlineServices() : null;}
    public ServerInfo getPainterServer() { return getUserData() != null ? getUserData().getPainterServer() : null;}
    /**
     * Reads the public regionInfos field directly and does not touch user data.
     */
    public List<TokenResp.RegionInfo> getRegionInfos(){ return regionInfos;}
    public String getUserId() {
        return getUserData() != null ? getUserData().getId() : null;
    }
    /**
     * Returns an empty string, not null, when there is no user data, so a null check never catches
     * that case; a null tokenId inside existing user data still comes back as null.
     */
    public String getTokenId() {
        return getUserData() != null ? getUserData().getTokenId() : "";
    }

    /**
     * Guarded at two levels: getUserInfo() yields null without user data, and this yields null
     * when that is null; a present UserInfo may still return a null types list.
     */
    public List<String> getUserTypes() {
        return getUserInfo() != null ? getUserInfo().getTypes() : null;
    }

    public String getUpdateAccount() {
        return getUserData() != null ? getUserData().getUpdateAccount() : null;
    }

    /** 没有 userData 时回退到 aasInfo */
    public UserData getUserData() {
        // Adopts aasInfo the first time userData is found null, and later calls return that cached
        // reference, so both fields then point at one object. Example: only aasInfo is set, so the
        // first call assigns userData = aasInfo and returns it; after setUserData(null), the next
        // call adopts aasInfo again.
        if (userData == null && aasInfo != null) {
            userData = aasInfo;
        }
        return userData;
    }

    public UserInfo getUserInfo() {
        return getUserData() != null ? getUserData().getUserInfo() : null;
    }

    /**
     * Public, and also reached through setRegionInfos and getRegionInfos; both paths use this one
     * field.
     */
    public List<TokenResp.RegionInfo> regionInfos;

    /** 需要绑定的状态 */
    public static final int NEED_TO_BINDING = 18;

    /**密码错误状态*/
    public static final int PASSWORD_ERROR = 27;
    /**
     * Public flag that defaults to false; nothing in this class sets or reads it.
     */
    public boolean isVistor;

    /**
     * An online service entry that adds timestamps and a metadata list on top of
     * CommonContactInfo.
     */
    public static class OnLineServer extends CommonContactInfo {
        private String          createTime;
        private String          modifyTime;
        private List<MetaData>  metaDatas;

        public String getCreateTime() {
            return createTime;
        }

        public List<MetaData> getMetaDatas() {
            return metaDatas;
        }

        public String getModifyTime() {
            return modifyTime;
        }
    }

    /**
     * Describes one server endpoint by protocol and uri; type is stored but has no getter here.
     */
    public static class ServerInfo extends BaseData {
        private int type;
        private String protocol;
        private String uri;

        public String getProtocol() {
            return protocol;
        }

        public String getUri() {
            return uri;
        }
    }

    /**
     * The user payload: id and token, account type and status, server endpoints, metadata, online
     * services, profile, and device and screen data. LoginResp exposes parts of it through its own
     * null-guarded getters.
     */
    public static class UserData {
        private String updateAccount;
        private String tokenId;
        private String groupId;
        private int accountType;
        private String accountStatus;

        private ServerInfo fileServer;
        private ServerInfo painterServer;
        private ServerInfo privateServer;
        private ServerInfo termianlServer;
        private ServerInfo terminalServer;
        private ServerInfo businessServer;
        private ServerInfo channelServer;
        private List<MetaData> metaDatas;
        private List<OnLineServer> onlineServices;
        private UserInfo userInfo;
        /**
         * vscreenData and screen are kept as Gson JSON values rather than typed classes, so their
         * contents are read by key.
         */
        private Map<String, JsonElement> vscreenData;
        private VposInfo vpos;
        private JsonObject screen;

        private String id;

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public void setFileServer(ServerInfo fileServer) {
            this.fileServer = fileServer;
        }

        public void setPainterServer(ServerInfo painterServer) {
            this.painterServer = painterServer;
        }

        public void setPrivateServer(ServerInfo privateServer) {
            this.privateServer = privateServer;
        }

        public void setTermianlServer(ServerInfo termianlServer) {
            this.termianlServer = termianlServer;
        }

        public void setTerminalServer(ServerInfo terminalServer) {
            this.terminalServer = terminalServer;
        }

        public ServerInfo getPainterServer() {
            return painterServer;
        }

        public String getId() {
            return id;
        }

        public String getTokenId() {
            return tokenId;
        }

        public String getUpdateAccount() {
            return updateAccount;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setBusinessServer(ServerInfo businessServer) {
            this.businessServer = businessServer;
        }

        public void setChannelServer(ServerInfo channelServer) {
            this.channelServer = channelServer;
        }

        public ServerInfo getBusinessServer() {
            return businessServer;
        }

        public ServerInfo getChannelServer() {
            return channelServer;
        }

        public ServerInfo getFileServer() {
            return fileServer;
        }

        public List<MetaData> getMetaDatas(){ return metaDatas;}
        public List<OnLineServer> getOnlineServices(){ return onlineServices;}
        public void setAccountStatus(String accountStatus) {
            this.accountStatus = accountStatus;
        }

        public int getAccountType() {
            return accountType;
        }

        public String getAccountStatus() {
            return accountStatus;
        }

    }

    public AccountInfo getAccount() {
        return account;
    }

    /** 帐号信息 */
    public AccountInfo account;

    /**
     * Writes the same public account field that getAccount() returns.
     */
    public void setAccount(AccountInfo account) {
        this.account = account;
    }

    /**
     * Setting null here does not clear user data for good: the next getUserData() call adopts
     * aasInfo again if that is set.
     */
    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Account record; only status, updateAccount and type have getters, and only type has a
     * setter.
     */
    public static class AccountInfo {
        private Long id;
        private String userid;
        private String account;
        private String type;
        private String status;
        private String createtime;
        private String modifytime;
        private String updateAccount;

        public String getStatus() {
            return status;
        }
        public String getUpdateAccount() {
            return updateAccount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Theme colours stored as strings, with getters only.
     */
    public static class AppSkin {
        private String color;
        private String pressColor;
        private String fontColor;
        private String tipColor;

        public String getColor() {
            return color;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getPressColor() {
            return pressColor;
        }

        public String getTipColor() {
            return tipColor;
        }
    }

    /**
     * User profile holding role type names and a list of Children entries, on top of
     * CommonContactInfo.
     */
    public static class UserInfo extends CommonContactInfo {
        private List<String> types;
        private List<Children> children;
        private String name;
        private String mobile;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public List<Children> getChildren() {
            return children;
        }

        public List<String> getTypes() {
            return types;
        }
    }

    /**
     * Numeric fields are boxed Integer, so a value that was never set reads as null rather than 0.
     */
    public static class Children extends CommonContactInfo {
        private Integer sex;
        private Integer age;

        private String birthDay;
        private String idcard;
        private Integer isStay;

        private String createTime;
        private String modifyTime;

        public Integer getAge() {
            return age;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getIdcard() {
            return idcard;
        }

        public Integer getIsStay() {
            return isStay;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public Integer getSex() {
            return sex;
        }
    }

    /**
     * Public fields with no accessors; callers read and write them directly.
     */
    public static class QqUserInfo {
        public String openId;
        public String nickname;
        public String figureurl_2;
    }

    public static class WeixinUserInfo {
        public String openId;
        public String nickName;
        public String headimgurl;
        public String province;
        public String city;
        public String unionId;
        public String id;
    }

    public QqUserInfo qqUserInfo;
    public WeixinUserInfo weixinUserInfo;

    /**
     * All fields are private and this class declares no accessors for them.
     */
    public static class VposInfo {
        private Long id;
        private String code;
        private String createTime;
        private String modifyTime;
        private String type;
        private String vPosType;
        private String name;
        private String modelType;
        private String isFaceDetect;
        private String isTakeMealModel;
        private Integer offLineDay;
        private Integer offLineDayLimit;
        private String attendanceTakePhoto;
        private String vPosOffLineConsumer;
        private String status;

        private Long placeId;
        private String extension;

        private Long schoolId;
        private String roadGateId;
        private String floorName;

        private String canteenName;
    }
}
