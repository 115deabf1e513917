/*
 * Reply with the user's score totals and a list of prizes; all fields are public and read
 * directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PrizeResp extends BaseResponse {
    public UserScore userScore;
    public List<Prize> prizes;

    public static class UserScore {
        /**
         * Scores are primitive ints, so missing values read as 0.
         */
        public int totalScore;
        public int remainScore;
        public int changeScore;
    }

    public static class Prize {
        public Long id;
        public String schoolId;
        public String groupId;
        public String type;
        public String name;
        public String logo;
        public int integral;
        public int count;
    }

}
