/*
 * Prize-list response: the user's score summary in userScore plus a list of prizes read through
 * getPrizes. Prize is an inner class exposing name, logo, expiry date, count and integral, while
 * its groupId and status have no accessor; UserScore keeps its three scores as strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 奖品列表响应
 */
public class PrizeData extends BaseResponse {

    public UserScore userScore;
    public List<Prize> getPrizes() {
        return prizes;
    }

    private List<Prize> prizes;

    public static class UserScore{
        public String changeScore;

        public String remainScore;

        public String totalScore;
    }

    public class Prize {

        public String getLogo() {
            return logo;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public int getIntegral() {
            return integral;
        }

        private Long id;

        private String groupId;

        private String status;

        private String logo;

        private String expireDate;

        private String name;

        /**
         * count and integral are primitive ints, so they read 0 when absent.
         */
        private int count;

        private int integral;

    }



}
