/*
 * Holds the login and token response. It carries the token fields, error fields, the user id and
 * name, and a LoginInfo object that leads to account details and region server sets. Getters
 * expose the values under camel-case names.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 登录相关
 *
 */
public class TokenResp extends BaseResp2 {

    /**
     * Snake-case field names line up with the JSON keys under Gson's default naming, and the
     * getters rename them for Java callers.
     */
    private String access_token;

    private String refresh_token;

    private String token_type;

    /**
     * Boxed, so a missing expires_in is null.
     */
    private Integer expires_in;

    /**
     * error and error_description are read from their own keys, separate from whatever BaseResp2
     * holds.
     */
    private String error;

    private String error_description;

    private String open_id;

    private String  login_type;

    private Long user_id;

    private String user_name;

    /**
     * Not in the JSON token fields. It has a setter so a caller can record a time on the object.
     */
    private Long currentTime;

    private LoginInfo obj;

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }

    public Long getCurrentTime() {
        return currentTime;
    }

    public LoginInfo getObj() {
        return obj;
    }

    public Long getUserId() {
        return user_id;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }

    public String getAccessToken() {
        return access_token;
    }

    public Integer getExpiresIn() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    /**
     * Login details, namely user, account, schools, third-party user info and regions, reused from
     * LoginResp types.
     */
    public class LoginInfo {
        private LoginResp.UserInfo userInfo;

        private LoginResp.AccountInfo account;

        /**
         * Schools are kept as Object, so Gson builds generic maps for them.
         */
        private List<Object> schools;

        private LoginResp.QqUserInfo qqUserInfo;

        private LoginResp.WeixinUserInfo weixinUserInfo;

        /**
         * Each region carries its own ServerSet under the key config.
         */
        private List<RegionInfo> region;

        public LoginResp.AccountInfo getAccount() {
            return account;
        }

        public LoginResp.QqUserInfo getQqUserInfo() {
            return qqUserInfo;
        }

        public List<RegionInfo> getRegion() {
            return region;
        }

        public LoginResp.WeixinUserInfo getWeixinUserInfo() {
            return weixinUserInfo;
        }

        public LoginResp.UserInfo getUserInfo() {
            return userInfo;
        }
    }

    public class RegionInfo {
        private ServerSet config;
        private Long id;
        private String name;

        /**
         * getServerSet and getConfig return the same config field.
         */
        public ServerSet getServerSet() {
            return config;
        }

        public ServerSet getConfig() {
            return config;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each server slot is read from its own JSON key.
     */
    public class ServerSet {

        private LoginResp.ServerInfo businessServer;
        private LoginResp.ServerInfo channelServer;
        private LoginResp.ServerInfo fileServer;
        private LoginResp.ServerInfo painterServer;
        private LoginResp.ServerInfo privateServer;
        /**
         * termianlServer and terminalServer are two separate keys. getTerminalServer reads only
         * terminalServer.
         */
        private LoginResp.ServerInfo termianlServer;
        private LoginResp.ServerInfo terminalServer;

        public LoginResp.ServerInfo getBusinessServer() {
            return businessServer;
        }

        public LoginResp.ServerInfo getChannelServer() {
            return channelServer;
        }

        public LoginResp.ServerInfo getFileServer() {
            return fileServer;
        }

        public LoginResp.ServerInfo getPainterServer() {
            return painterServer;
        }

        public LoginResp.ServerInfo getPrivateServer() {
            return privateServer;
        }

        public LoginResp.ServerInfo getTerminalServer() {
            return terminalServer;
        }
    }
}
