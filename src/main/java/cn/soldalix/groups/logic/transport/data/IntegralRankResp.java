/*
 * Holds a points ranking. userIntegrals carries the ranked entries, users carries user rows with
 * URLs, and there are two report URLs. getRank turns a missing rank into 0.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 积分排名
 */
public class IntegralRankResp extends BaseResp2 {

    /**
     * Ranked entries with a numeric Long userId.
     */
    private List<UserIntegral> userIntegrals;
    /**
     * User rows whose userId is a String, unlike UserIntegral.
     */
    private List<RankUser> users;
    private String reportUrl;
    private String url;

    public String getReportUrl() {
        return reportUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<UserIntegral> getUserIntegrals() {
        return userIntegrals;
    }

    public List<RankUser> getUsers() {
        return users;
    }

    public static class UserIntegral {

        private Long userId;
        private String name;
        private Integer rank;
        private String extension;
        private String avatar;
        private String isClick;

        public String getAvatar() {
            return avatar;
        }

        public String getExtension() {
            return extension;
        }

        public String getIsClick() {
            return isClick;
        }

        public String getName() {
            return name;
        }

        public Integer getRank() {
            // Returns 0 when the JSON has no rank. A rank of 3 comes back as 3, and a missing rank
            // as 0.
            return rank == null? 0:rank;
        }

        public Long getUserId() {
            return userId;
        }
    }

    public static class RankUser{
        /**
         * Public fields beside getters, so callers may read or write them either way.
         */
        public String userId;
        public String name;

        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Lets a caller attach a URL after parsing.
         */
        public void setUrl(String url) {
            this.url = url;
        }
    }

}
